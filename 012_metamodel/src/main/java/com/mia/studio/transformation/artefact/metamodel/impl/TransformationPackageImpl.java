package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationFactory;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TransformationPackageImpl extends EPackageImpl implements TransformationPackage {
  private EClass msTransformationArtefactEClass = null;

  private EClass msRuleSetEClass = null;

  private EClass msServiceSetEClass = null;

  private EClass msTransformationScenarioEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.mia.studio.transformation.artefact.metamodel.TransformationPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private TransformationPackageImpl() {
		super(eNS_URI, TransformationFactory.eINSTANCE);
	}

  private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * <p>This method is used to initialize {@link TransformationPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static TransformationPackage init() {
		if (isInited) return (TransformationPackage)EPackage.Registry.INSTANCE.getEPackage(TransformationPackage.eNS_URI);

		// Obtain or create and register package
		TransformationPackageImpl theTransformationPackage = (TransformationPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof TransformationPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new TransformationPackageImpl());

		isInited = true;

		// Make sure the artefact package is initialized
		ArtefactPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theTransformationPackage.createPackageContents();

		// Initialize created meta-data
		theTransformationPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theTransformationPackage.freeze();

  
		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(TransformationPackage.eNS_URI, theTransformationPackage);
		return theTransformationPackage;
	}

	public EClass getMSTransformationArtefact() {
		return msTransformationArtefactEClass;
	}

	public EAttribute getMSTransformationArtefact_MetaModels() {
		return (EAttribute)msTransformationArtefactEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMSRuleSet() {
		return msRuleSetEClass;
	}

	public EClass getMSServiceSet() {
		return msServiceSetEClass;
	}

	public EClass getMSTransformationScenario() {
		return msTransformationScenarioEClass;
	}

	public TransformationFactory getTransformationFactory() {
		return (TransformationFactory)getEFactoryInstance();
	}

  private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		msTransformationArtefactEClass = createEClass(MS_TRANSFORMATION_ARTEFACT);
		createEAttribute(msTransformationArtefactEClass, MS_TRANSFORMATION_ARTEFACT__META_MODELS);

		msRuleSetEClass = createEClass(MS_RULE_SET);

		msServiceSetEClass = createEClass(MS_SERVICE_SET);

		msTransformationScenarioEClass = createEClass(MS_TRANSFORMATION_SCENARIO);
	}

  private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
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
		ArtefactPackage theArtefactPackage = (ArtefactPackage)EPackage.Registry.INSTANCE.getEPackage(ArtefactPackage.eNS_URI);

		// Add supertypes to classes
		msTransformationArtefactEClass.getESuperTypes().add(theArtefactPackage.getMSArtefact());
		msRuleSetEClass.getESuperTypes().add(this.getMSTransformationArtefact());
		msServiceSetEClass.getESuperTypes().add(this.getMSTransformationArtefact());
		msTransformationScenarioEClass.getESuperTypes().add(this.getMSTransformationArtefact());

		// Initialize classes and features; add operations and parameters
		initEClass(msTransformationArtefactEClass, MSTransformationArtefact.class, "MSTransformationArtefact", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMSTransformationArtefact_MetaModels(), ecorePackage.getEString(), "metaModels", null, 0, -1, MSTransformationArtefact.class, !IS_TRANSIENT, !IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(msRuleSetEClass, MSRuleSet.class, "MSRuleSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(msServiceSetEClass, MSServiceSet.class, "MSServiceSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(msTransformationScenarioEClass, MSTransformationScenario.class, "MSTransformationScenario", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);
	}

} //TransformationPackageImpl
