package com.mia.studio.generation.artefact.metamodel.generation.impl;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class GenerationPackageImpl extends EPackageImpl implements GenerationPackage {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass msGenerationArtefactEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass msPackageEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass msProfileEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass msPackageSystemEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private GenerationPackageImpl() {
		super(eNS_URI, GenerationFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.  This method drives
	 * initialization for interdependent packages directly, in parallel
	 * with this package, itself.
	 * <p>Of this package and its interdependencies, all packages which
	 * have not yet been registered by their URI values are first created
	 * and registered.  The packages are then initialized in two steps:
	 * meta-model objects for all of the packages are created before any
	 * are initialized, since one package's meta-model objects may refer to
	 * those of another.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static GenerationPackage init() {
		if (isInited) return (GenerationPackage)EPackage.Registry.INSTANCE.getEPackage(GenerationPackage.eNS_URI);

		// Obtain or create and register package
		GenerationPackageImpl theGenerationPackage = (GenerationPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof GenerationPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new GenerationPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		ArtefactPackage.eINSTANCE.eClass();


		// Create package meta-data objects
		theGenerationPackage.createPackageContents();

		// Initialize created meta-data
		theGenerationPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theGenerationPackage.freeze();


		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(GenerationPackage.eNS_URI, theGenerationPackage);
		return theGenerationPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMSGenerationArtefact() {
		return msGenerationArtefactEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMSGenerationArtefact_MetamodelName() {
		return (EAttribute)msGenerationArtefactEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMSPackage() {
		return msPackageEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getMSPackage_ExtendedPackage() {
		return (EAttribute)msPackageEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMSProfile() {
		return msProfileEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getMSPackageSystem() {
		return msPackageSystemEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GenerationFactory getGenerationFactory() {
		return (GenerationFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		msGenerationArtefactEClass = createEClass(MS_GENERATION_ARTEFACT);
		createEAttribute(msGenerationArtefactEClass, MS_GENERATION_ARTEFACT__METAMODEL_NAME);

		msPackageEClass = createEClass(MS_PACKAGE);
		createEAttribute(msPackageEClass, MS_PACKAGE__EXTENDED_PACKAGE);

		msProfileEClass = createEClass(MS_PROFILE);

		msPackageSystemEClass = createEClass(MS_PACKAGE_SYSTEM);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		ArtefactPackage theArtefactPackage = (ArtefactPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.mia-software.com/mia-studio/internal/artefact/1.0");

		// Add supertypes to classes
		msGenerationArtefactEClass.getESuperTypes().add(theArtefactPackage.getMSArtefact());
		msPackageEClass.getESuperTypes().add(this.getMSGenerationArtefact());
		msProfileEClass.getESuperTypes().add(this.getMSGenerationArtefact());
		msPackageSystemEClass.getESuperTypes().add(this.getMSPackage());

		// Initialize classes and features; add operations and parameters
		initEClass(msGenerationArtefactEClass, MSGenerationArtefact.class, "MSGenerationArtefact", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMSGenerationArtefact_MetamodelName(), ecorePackage.getEString(), "metamodelName", null, 1, 1, MSGenerationArtefact.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(msPackageEClass, MSPackage.class, "MSPackage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMSPackage_ExtendedPackage(), ecorePackage.getEString(), "extendedPackage", null, 0, 1, MSPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(msProfileEClass, MSProfile.class, "MSProfile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(msPackageSystemEClass, MSPackageSystem.class, "MSPackageSystem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);
	}

} //GenerationPackageImpl
