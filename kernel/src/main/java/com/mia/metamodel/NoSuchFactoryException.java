package com.mia.metamodel;

/**
 * Thrown when a metamodel has no model format of the requested id or name.
 */
public class NoSuchFactoryException extends Exception {

	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public NoSuchFactoryException(final String message) {
		super(message);
	}
}
