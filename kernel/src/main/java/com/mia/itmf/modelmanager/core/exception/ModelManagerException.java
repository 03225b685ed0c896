package com.mia.itmf.modelmanager.core.exception;

/**
 * Thrown when the model manager cannot open or revert a model.
 */
public class ModelManagerException extends Exception {

	/**
	 * Serialization version; change it only when the serialized form of this exception changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 * @param cause the underlying error
	 */
	public ModelManagerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
