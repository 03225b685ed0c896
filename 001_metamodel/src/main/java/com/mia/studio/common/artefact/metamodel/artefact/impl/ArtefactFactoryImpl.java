package com.mia.studio.common.artefact.metamodel.artefact.impl;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactFactory;
import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;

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
public class ArtefactFactoryImpl extends EFactoryImpl implements ArtefactFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static ArtefactFactory init() {
		try {
			ArtefactFactory theArtefactFactory = (ArtefactFactory)EPackage.Registry.INSTANCE.getEFactory(ArtefactPackage.eNS_URI);
			if (theArtefactFactory != null) {
				return theArtefactFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ArtefactFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ArtefactFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getClassifierID()) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG: return createMSArtefactCatalog();
			case ArtefactPackage.MS_ARTEFACT: return createMSArtefact();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSArtefactCatalog createMSArtefactCatalog() {
		MSArtefactCatalogImpl msArtefactCatalog = new MSArtefactCatalogImpl();
		return msArtefactCatalog;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MSArtefact createMSArtefact() {
		MSArtefactImpl msArtefact = new MSArtefactImpl();
		return msArtefact;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ArtefactPackage getArtefactPackage() {
		return (ArtefactPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static ArtefactPackage getPackage() {
		return ArtefactPackage.eINSTANCE;
	}

} // ArtefactFactoryImpl
