package com.mia.resource;

/**
 * Thrown when the user aborted a model read or write through the console of the
 * {@link MiaResourceSet}.
 */
public class ConnectorAbortedException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public ConnectorAbortedException(final String message) {
		// A ConnectorException, so any handler of read and write failures also catches a user
		// abort.
		super(message);
	}
}
