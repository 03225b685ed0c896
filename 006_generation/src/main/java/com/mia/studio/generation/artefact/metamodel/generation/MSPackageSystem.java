package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Package System</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSPackageSystem()
 * @model
 * @generated
 */
public interface MSPackageSystem extends MSPackage {
} // MSPackageSystem
