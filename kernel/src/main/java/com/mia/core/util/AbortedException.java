package com.mia.core.util;

/**
 * Thrown to stop a running work (loading, generation, evaluation) that its user or its handler
 * asked to abort.
 */
public class AbortedException extends RuntimeException {

	/**
	 * Unchecked, so it crosses methods that declare no exception up to whoever runs the work.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with the default message.
	 */
	public AbortedException() {
		this("Aborted"); //$NON-NLS-1$
	}

	/**
	 * @param message
	 *            the message
	 */
	public AbortedException(final String message) {
		super(message);
	}
}
