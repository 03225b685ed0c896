package com.mia.studio.common.artefact.metamodel.artefact;

import com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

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
 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactFactory
 * @model kind="package"
 * @generated
 */
public interface ArtefactPackage extends EPackage {

	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "artefact";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http://www.mia-software.com/mia-studio/internal/artefact/1.0";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "artefact";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ArtefactPackage eINSTANCE = ArtefactPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactCatalogImpl <em>MS Artefact Catalog</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactCatalogImpl
	 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactPackageImpl#getMSArtefactCatalog()
	 * @generated
	 */
	int MS_ARTEFACT_CATALOG = 0;

	/**
	 * The feature id for the '<em><b>Workspace Artefacts</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT_CATALOG__WORKSPACE_ARTEFACTS = 0;

	/**
	 * The feature id for the '<em><b>Target Artefacts</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS = 1;

	/**
	 * The number of structural features of the '<em>MS Artefact Catalog</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT_CATALOG_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl <em>MS Artefact</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl
	 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactPackageImpl#getMSArtefact()
	 * @generated
	 */
	int MS_ARTEFACT = 1;

	/**
	 * The feature id for the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT__PATH = 0;

	/**
	 * The feature id for the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT__NAME = 2;

	/**
	 * The feature id for the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT__DOCUMENTATION = 3;

	/**
	 * The number of structural features of the '<em>MS Artefact</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MS_ARTEFACT_FEATURE_COUNT = 4;


	/**
	 * Returns the meta object for class '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog <em>MS Artefact Catalog</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Artefact Catalog</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog
	 * @generated
	 */
	EClass getMSArtefactCatalog();

	/**
	 * Returns the meta object for the reference list '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getWorkspaceArtefacts <em>Workspace Artefacts</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Workspace Artefacts</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getWorkspaceArtefacts()
	 * @see #getMSArtefactCatalog()
	 * @generated
	 */
	EReference getMSArtefactCatalog_WorkspaceArtefacts();

	/**
	 * Returns the meta object for the containment reference list '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getTargetArtefacts <em>Target Artefacts</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Target Artefacts</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getTargetArtefacts()
	 * @see #getMSArtefactCatalog()
	 * @generated
	 */
	EReference getMSArtefactCatalog_TargetArtefacts();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact <em>MS Artefact</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>MS Artefact</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact
	 * @generated
	 */
	EClass getMSArtefact();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getPath <em>Path</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Path</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getPath()
	 * @see #getMSArtefact()
	 * @generated
	 */
	EAttribute getMSArtefact_Path();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getBundleSymbolicName <em>Bundle Symbolic Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Bundle Symbolic Name</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getBundleSymbolicName()
	 * @see #getMSArtefact()
	 * @generated
	 */
	EAttribute getMSArtefact_BundleSymbolicName();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getName()
	 * @see #getMSArtefact()
	 * @generated
	 */
	EAttribute getMSArtefact_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getDocumentation <em>Documentation</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Documentation</em>'.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getDocumentation()
	 * @see #getMSArtefact()
	 * @generated
	 */
	EAttribute getMSArtefact_Documentation();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ArtefactFactory getArtefactFactory();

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
		 * The meta object literal for the '{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactCatalogImpl <em>MS Artefact Catalog</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactCatalogImpl
		 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactPackageImpl#getMSArtefactCatalog()
		 * @generated
		 */
		EClass MS_ARTEFACT_CATALOG = eINSTANCE.getMSArtefactCatalog();

		/**
		 * The meta object literal for the '<em><b>Workspace Artefacts</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference MS_ARTEFACT_CATALOG__WORKSPACE_ARTEFACTS = eINSTANCE.getMSArtefactCatalog_WorkspaceArtefacts();

		/**
		 * The meta object literal for the '<em><b>Target Artefacts</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS = eINSTANCE.getMSArtefactCatalog_TargetArtefacts();

		/**
		 * The meta object literal for the '{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl <em>MS Artefact</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl
		 * @see com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactPackageImpl#getMSArtefact()
		 * @generated
		 */
		EClass MS_ARTEFACT = eINSTANCE.getMSArtefact();

		/**
		 * The meta object literal for the '<em><b>Path</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_ARTEFACT__PATH = eINSTANCE.getMSArtefact_Path();

		/**
		 * The meta object literal for the '<em><b>Bundle Symbolic Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME = eINSTANCE.getMSArtefact_BundleSymbolicName();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_ARTEFACT__NAME = eINSTANCE.getMSArtefact_Name();

		/**
		 * The meta object literal for the '<em><b>Documentation</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MS_ARTEFACT__DOCUMENTATION = eINSTANCE.getMSArtefact_Documentation();

	}

} //ArtefactPackage
