package com.mia.studio.generation.artefact.metamodel.generation;

import com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory
 * @model kind="package"
 * @generated
 */
public interface GenerationPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "generation";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http://www.mia-software.com/mia-studio/artefact/generation/1.0";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "generation";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	GenerationPackage eINSTANCE = GenerationPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSGenerationArtefactImpl <em>MS Generation Artefact</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSGenerationArtefactImpl
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSGenerationArtefact()
	 * @generated
	 */
	int MS_GENERATION_ARTEFACT = 0;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT__PATH = 0;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT__NAME = 2;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT__DOCUMENTATION = 3;

	/**
	 * The feature id for the '<em><b>Metamodel Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT__METAMODEL_NAME = 4;

	/**
	 * The number of structural features of the '<em>MS Generation Artefact</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_GENERATION_ARTEFACT_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl <em>MS Package</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSPackage()
	 * @generated
	 */
	int MS_PACKAGE = 1;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__PATH = MS_GENERATION_ARTEFACT__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__BUNDLE_SYMBOLIC_NAME = MS_GENERATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__NAME = MS_GENERATION_ARTEFACT__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__DOCUMENTATION = MS_GENERATION_ARTEFACT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Metamodel Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__METAMODEL_NAME = MS_GENERATION_ARTEFACT__METAMODEL_NAME;

	/**
	 * The feature id for the '<em><b>Extended Package</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE__EXTENDED_PACKAGE = MS_GENERATION_ARTEFACT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>MS Package</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_FEATURE_COUNT = MS_GENERATION_ARTEFACT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSProfileImpl <em>MS Profile</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSProfileImpl
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSProfile()
	 * @generated
	 */
	int MS_PROFILE = 2;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE__PATH = MS_GENERATION_ARTEFACT__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE__BUNDLE_SYMBOLIC_NAME = MS_GENERATION_ARTEFACT__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE__NAME = MS_GENERATION_ARTEFACT__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE__DOCUMENTATION = MS_GENERATION_ARTEFACT__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Metamodel Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE__METAMODEL_NAME = MS_GENERATION_ARTEFACT__METAMODEL_NAME;

	/**
	 * The number of structural features of the '<em>MS Profile</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PROFILE_FEATURE_COUNT = MS_GENERATION_ARTEFACT_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageSystemImpl <em>MS Package System</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageSystemImpl
	 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSPackageSystem()
	 * @generated
	 */
	int MS_PACKAGE_SYSTEM = 3;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__PATH = MS_PACKAGE__PATH;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__BUNDLE_SYMBOLIC_NAME = MS_PACKAGE__BUNDLE_SYMBOLIC_NAME;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__NAME = MS_PACKAGE__NAME;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__DOCUMENTATION = MS_PACKAGE__DOCUMENTATION;

	/**
	 * The feature id for the '<em><b>Metamodel Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__METAMODEL_NAME = MS_PACKAGE__METAMODEL_NAME;

	/**
	 * The feature id for the '<em><b>Extended Package</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM__EXTENDED_PACKAGE = MS_PACKAGE__EXTENDED_PACKAGE;

	/**
	 * The number of structural features of the '<em>MS Package System</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_PACKAGE_SYSTEM_FEATURE_COUNT = MS_PACKAGE_FEATURE_COUNT + 0;


	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact <em>MS Generation Artefact</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Generation Artefact</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact
	 * @generated
	 */
	EClass getMSGenerationArtefact();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact#getMetamodelName <em>Metamodel Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Metamodel Name</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact#getMetamodelName()
	 * @see #getMSGenerationArtefact()
	 * @generated
	 */
	EAttribute getMSGenerationArtefact_MetamodelName();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.artefact.metamodel.generation.MSPackage <em>MS Package</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Package</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSPackage
	 * @generated
	 */
	EClass getMSPackage();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.generation.artefact.metamodel.generation.MSPackage#getExtendedPackage <em>Extended Package</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Extended Package</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSPackage#getExtendedPackage()
	 * @see #getMSPackage()
	 * @generated
	 */
	EAttribute getMSPackage_ExtendedPackage();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.artefact.metamodel.generation.MSProfile <em>MS Profile</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Profile</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSProfile
	 * @generated
	 */
	EClass getMSProfile();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem <em>MS Package System</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Package System</em>'.
	 * @see com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem
	 * @generated
	 */
	EClass getMSPackageSystem();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	GenerationFactory getGenerationFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSGenerationArtefactImpl <em>MS Generation Artefact</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSGenerationArtefactImpl
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSGenerationArtefact()
		 * @generated
		 */
		EClass MS_GENERATION_ARTEFACT = eINSTANCE.getMSGenerationArtefact();

		/**
		 * The meta object literal for the '<em><b>Metamodel Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_GENERATION_ARTEFACT__METAMODEL_NAME = eINSTANCE.getMSGenerationArtefact_MetamodelName();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl <em>MS Package</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSPackage()
		 * @generated
		 */
		EClass MS_PACKAGE = eINSTANCE.getMSPackage();

		/**
		 * The meta object literal for the '<em><b>Extended Package</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_PACKAGE__EXTENDED_PACKAGE = eINSTANCE.getMSPackage_ExtendedPackage();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSProfileImpl <em>MS Profile</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSProfileImpl
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSProfile()
		 * @generated
		 */
		EClass MS_PROFILE = eINSTANCE.getMSProfile();

		/**
		 * The meta object literal for the '{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageSystemImpl <em>MS Package System</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageSystemImpl
		 * @see com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationPackageImpl#getMSPackageSystem()
		 * @generated
		 */
		EClass MS_PACKAGE_SYSTEM = eINSTANCE.getMSPackageSystem();

	}

} //GenerationPackage
