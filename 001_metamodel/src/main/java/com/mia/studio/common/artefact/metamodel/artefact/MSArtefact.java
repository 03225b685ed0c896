package com.mia.studio.common.artefact.metamodel.artefact;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Artefact</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getPath <em>Path</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getBundleSymbolicName <em>Bundle Symbolic Name</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getName <em>Name</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getDocumentation <em>Documentation</em>}</li>
 * </ul>
 *
 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefact()
 * @model
 * @generated
 */
public interface MSArtefact extends EObject {
	/**
	 * Returns the value of the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Path</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Path</em>' attribute.
	 * @see #setPath(String)
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefact_Path()
	 * @model required="true"
	 * @generated
	 */
	String getPath();

	/**
	 * Sets the value of the '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getPath <em>Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Path</em>' attribute.
	 * @see #getPath()
	 * @generated
	 */
	void setPath(String value);

	/**
	 * Returns the value of the '<em><b>Bundle Symbolic Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Bundle Symbolic Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Bundle Symbolic Name</em>' attribute.
	 * @see #setBundleSymbolicName(String)
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefact_BundleSymbolicName()
	 * @model required="true"
	 * @generated
	 */
	String getBundleSymbolicName();

	/**
	 * Sets the value of the '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getBundleSymbolicName <em>Bundle Symbolic Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Bundle Symbolic Name</em>' attribute.
	 * @see #getBundleSymbolicName()
	 * @generated
	 */
	void setBundleSymbolicName(String value);

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefact_Name()
	 * @model required="true"
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Documentation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Documentation</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Documentation</em>' attribute.
	 * @see #setDocumentation(String)
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefact_Documentation()
	 * @model
	 * @generated
	 */
	String getDocumentation();

	/**
	 * Sets the value of the '{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact#getDocumentation <em>Documentation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Documentation</em>' attribute.
	 * @see #getDocumentation()
	 * @generated
	 */
	void setDocumentation(String value);

} // MSArtefact
