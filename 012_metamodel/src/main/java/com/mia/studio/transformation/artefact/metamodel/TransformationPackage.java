package com.mia.studio.transformation.artefact.metamodel;

import com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public interface TransformationPackage extends EPackage {

	/**
	 * The package name.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "transformation";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "http://www.tooling.example/studio/artefact/transformation/1.0";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "transformation";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	TransformationPackage eINSTANCE = TransformationPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationArtefactImpl <em>MS Transformation Artefact</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationArtefactImpl
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSTransformationArtefact()
	 * @generated
	 */
	int MS_TRANSFORMATION_ARTEFACT = 0;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT__PATH = 0;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT__NAME = 2;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT__DOCUMENTATION = 3;

	/**
	 * The feature id for the '<em><b>Meta Models</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT__META_MODELS = 4;

	/**
	 * The number of structural features of the '<em>MS Transformation Artefact</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_ARTEFACT_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSRuleSetImpl <em>MS Rule Set</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSRuleSetImpl
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSRuleSet()
	 * @generated
	 */
	int MS_RULE_SET = 1;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET__PATH = MS_TRANSFORMATION_ARTEFACT__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET__BUNDLE_SYMBOLIC_NAME = MS_TRANSFORMATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET__NAME = MS_TRANSFORMATION_ARTEFACT__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET__DOCUMENTATION = MS_TRANSFORMATION_ARTEFACT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Meta Models</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET__META_MODELS = MS_TRANSFORMATION_ARTEFACT__META_MODELS;

	/**
	 * The number of structural features of the '<em>MS Rule Set</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_RULE_SET_FEATURE_COUNT = MS_TRANSFORMATION_ARTEFACT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSServiceSetImpl <em>MS Service Set</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSServiceSetImpl
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSServiceSet()
	 * @generated
	 */
	int MS_SERVICE_SET = 2;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET__PATH = MS_TRANSFORMATION_ARTEFACT__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET__BUNDLE_SYMBOLIC_NAME = MS_TRANSFORMATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET__NAME = MS_TRANSFORMATION_ARTEFACT__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET__DOCUMENTATION = MS_TRANSFORMATION_ARTEFACT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Meta Models</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET__META_MODELS = MS_TRANSFORMATION_ARTEFACT__META_MODELS;

	/**
	 * The number of structural features of the '<em>MS Service Set</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_SERVICE_SET_FEATURE_COUNT = MS_TRANSFORMATION_ARTEFACT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationScenarioImpl <em>MS Transformation Scenario</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationScenarioImpl
	 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSTransformationScenario()
	 * @generated
	 */
	int MS_TRANSFORMATION_SCENARIO = 3;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO__PATH = MS_TRANSFORMATION_ARTEFACT__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO__BUNDLE_SYMBOLIC_NAME = MS_TRANSFORMATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO__NAME = MS_TRANSFORMATION_ARTEFACT__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO__DOCUMENTATION = MS_TRANSFORMATION_ARTEFACT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Meta Models</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO__META_MODELS = MS_TRANSFORMATION_ARTEFACT__META_MODELS;

	/**
	 * The number of structural features of the '<em>MS Transformation Scenario</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_TRANSFORMATION_SCENARIO_FEATURE_COUNT = MS_TRANSFORMATION_ARTEFACT_FEATURE_COUNT + 0;


	/**
	 * Returns the meta object for class '{@link com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact <em>MS Transformation Artefact</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Transformation Artefact</em>'.
	 * @see com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact
	 * @generated
	 */
	EClass getMSTransformationArtefact();

	/**
	 * Returns the meta object for the attribute list '{@link com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact#getMetaModels <em>Meta Models</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>Meta Models</em>'.
	 * @see com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact#getMetaModels()
	 * @see #getMSTransformationArtefact()
	 * @generated
	 */
	EAttribute getMSTransformationArtefact_MetaModels();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.transformation.artefact.metamodel.MSRuleSet <em>MS Rule Set</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Rule Set</em>'.
	 * @see com.mia.studio.transformation.artefact.metamodel.MSRuleSet
	 * @generated
	 */
	EClass getMSRuleSet();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.transformation.artefact.metamodel.MSServiceSet <em>MS Service Set</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Service Set</em>'.
	 * @see com.mia.studio.transformation.artefact.metamodel.MSServiceSet
	 * @generated
	 */
	EClass getMSServiceSet();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario <em>MS Transformation Scenario</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Transformation Scenario</em>'.
	 * @see com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario
	 * @generated
	 */
	EClass getMSTransformationScenario();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	TransformationFactory getTransformationFactory();

	interface Literals {

		/**
		 * The meta object literal for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationArtefactImpl <em>MS Transformation Artefact</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationArtefactImpl
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSTransformationArtefact()
		 * @generated
		 */
		EClass MS_TRANSFORMATION_ARTEFACT = eINSTANCE.getMSTransformationArtefact();

		/**
		 * The meta object literal for the '<em><b>Meta Models</b></em>' attribute list feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_TRANSFORMATION_ARTEFACT__META_MODELS = eINSTANCE.getMSTransformationArtefact_MetaModels();

		/**
		 * The meta object literal for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSRuleSetImpl <em>MS Rule Set</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSRuleSetImpl
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSRuleSet()
		 * @generated
		 */
		EClass MS_RULE_SET = eINSTANCE.getMSRuleSet();

		/**
		 * The meta object literal for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSServiceSetImpl <em>MS Service Set</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSServiceSetImpl
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSServiceSet()
		 * @generated
		 */
		EClass MS_SERVICE_SET = eINSTANCE.getMSServiceSet();

		/**
		 * The meta object literal for the '{@link com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationScenarioImpl <em>MS Transformation Scenario</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.MSTransformationScenarioImpl
		 * @see com.mia.studio.transformation.artefact.metamodel.impl.TransformationPackageImpl#getMSTransformationScenario()
		 * @generated
		 */
		EClass MS_TRANSFORMATION_SCENARIO = eINSTANCE.getMSTransformationScenario();

	}

}
