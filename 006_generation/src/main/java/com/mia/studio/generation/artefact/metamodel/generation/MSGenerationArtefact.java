package com.mia.studio.generation.artefact.metamodel.generation;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Generation Artefact</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact#getMetamodelName <em>Metamodel Name</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSGenerationArtefact()
 * @model
 * @generated
 */
public interface MSGenerationArtefact extends MSArtefact {
	/**
	 * Returns the value of the '<em><b>Metamodel Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Metamodel Name</em>' attribute.
	 * @see #setMetamodelName(String)
	 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSGenerationArtefact_MetamodelName()
	 * @model required="true"
	 * @generated
	 */
	String getMetamodelName();

	/**
	 * Sets the value of the '{@link com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact#getMetamodelName <em>Metamodel Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Metamodel Name</em>' attribute.
	 * @see #getMetamodelName()
	 * @generated
	 */
	void setMetamodelName(String value);

} // MSGenerationArtefact
