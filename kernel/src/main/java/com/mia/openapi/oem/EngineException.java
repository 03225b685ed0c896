package com.mia.openapi.oem;

/**
 * Thrown when an engine cannot do what it is asked.
 */
public class EngineException extends Exception {

	/**
	 * Fixed so serialized instances stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public EngineException(final String message) {
		super(message);
	}

	/**
	 * @param message the reason
	 * @param cause the underlying error
	 */
	public EngineException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
