package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>MS Package</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.mia.studio.generation.artefact.metamodel.generation.MSPackage#getExtendedPackage <em>Extended Package</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSPackage()
 * @model
 * @generated
 */
public interface MSPackage extends MSGenerationArtefact {
	/**
	 * Returns the value of the '<em><b>Extended Package</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Extended Package</em>' attribute.
	 * @see #setExtendedPackage(String)
	 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage#getMSPackage_ExtendedPackage()
	 * @model
	 * @generated
	 */
	String getExtendedPackage();

	/**
	 * Sets the value of the '{@link com.mia.studio.generation.artefact.metamodel.generation.MSPackage#getExtendedPackage <em>Extended Package</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Extended Package</em>' attribute.
	 * @see #getExtendedPackage()
	 * @generated
	 */
	void setExtendedPackage(String value);

} // MSPackage
