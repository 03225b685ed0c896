package com.mia.resource;

/**
 * Thrown when a model cannot be read or written through its format (connector).
 */
public class ConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public ConnectorException(final String message) {
		super(message);
	}

	/**
	 * @param message the reason
	 * @param cause the underlying error
	 */
	public ConnectorException(final String message, final Throwable cause) {
		// Keeps the underlying I/O or EMF error as the cause, so its stack trace is not lost.
		super(message, cause);
	}
}
