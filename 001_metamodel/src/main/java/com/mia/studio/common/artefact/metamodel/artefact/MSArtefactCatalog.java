package com.mia.studio.common.artefact.metamodel.artefact;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Artefact Catalog</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getWorkspaceArtefacts <em>Workspace Artefacts</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog#getTargetArtefacts <em>Target Artefacts</em>}</li>
 * </ul>
 *
 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefactCatalog()
 * @model
 * @generated
 */
public interface MSArtefactCatalog extends EObject {
	/**
	 * Returns the value of the '<em><b>Workspace Artefacts</b></em>' reference list.
	 * The list contents are of type {@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Workspace Artefacts</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Workspace Artefacts</em>' reference list.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefactCatalog_WorkspaceArtefacts()
	 * @model transient="true" changeable="false" volatile="true" derived="true"
	 * @generated
	 */
	EList<MSArtefact> getWorkspaceArtefacts();

	/**
	 * Returns the value of the '<em><b>Target Artefacts</b></em>' containment reference list.
	 * The list contents are of type {@link com.mia.studio.common.artefact.metamodel.artefact.MSArtefact}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Target Artefacts</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Target Artefacts</em>' containment reference list.
	 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage#getMSArtefactCatalog_TargetArtefacts()
	 * @model containment="true"
	 * @generated
	 */
	EList<MSArtefact> getTargetArtefacts();

} // MSArtefactCatalog
