package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.ecore.EObject;

/**
 * <p>
 * The {@link INamedElement} represents an element that can be referenced using a name.
 * </p>
 */
public interface INamedElement extends EObject {

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement#getName <em>Name</em>}' attribute.
	 * @param value the new value of the '<em>Name</em>' attribute.
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Qualified Name</b></em>' attribute.
	 * @return the value of the '<em>Qualified Name</em>' attribute.
	 */
	String getQualifiedName();

}
