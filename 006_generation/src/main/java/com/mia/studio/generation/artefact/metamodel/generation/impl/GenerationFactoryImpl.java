package com.mia.studio.generation.artefact.metamodel.generation.impl;

import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class GenerationFactoryImpl extends EFactoryImpl implements GenerationFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static GenerationFactory init() {
		try {
			GenerationFactory theGenerationFactory = (GenerationFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.mia-software.com/mia-studio/artefact/generation/1.0"); 
			if (theGenerationFactory != null) {
				return theGenerationFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new GenerationFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GenerationFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case GenerationPackage.MS_GENERATION_ARTEFACT: return createMSGenerationArtefact();
			case GenerationPackage.MS_PACKAGE: return createMSPackage();
			case GenerationPackage.MS_PROFILE: return createMSProfile();
			case GenerationPackage.MS_PACKAGE_SYSTEM: return createMSPackageSystem();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSGenerationArtefact createMSGenerationArtefact() {
		MSGenerationArtefactImpl msGenerationArtefact = new MSGenerationArtefactImpl();
		return msGenerationArtefact;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSPackage createMSPackage() {
		MSPackageImpl msPackage = new MSPackageImpl();
		return msPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSPackageSystem createMSPackageSystem() {
		MSPackageSystemImpl msPackage = new MSPackageSystemImpl();
		return msPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSProfile createMSProfile() {
		MSProfileImpl msProfile = new MSProfileImpl();
		return msProfile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GenerationPackage getGenerationPackage() {
		return (GenerationPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static GenerationPackage getPackage() {
		return GenerationPackage.eINSTANCE;
	}

} //GenerationFactoryImpl
