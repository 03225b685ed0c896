package com.mia.metamodel;

/**
 * Thrown when a metamodel offers several model formats of its own, so none is its default.
 */
public class AmbiguousFactoryException extends Exception {

	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public AmbiguousFactoryException(final String message) {
		super(message);
	}
}
