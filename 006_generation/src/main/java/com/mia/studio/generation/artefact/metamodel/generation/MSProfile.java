package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Profile</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSProfile()
 * @model
 * @generated
 */
public interface MSProfile extends MSGenerationArtefact {
} // MSProfile
