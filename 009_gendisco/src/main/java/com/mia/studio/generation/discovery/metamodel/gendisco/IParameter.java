/*
 * Named parameter whose type is stored as a plain string.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

public interface IParameter extends INamedElement {

	String getType();

	void setType(String value);
}
