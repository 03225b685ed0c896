package com.mia.studio.kernel.compiler;

/**
 * A failure to generate or compile the Java code of an action or a service. When it comes from
 * the compiler, it tells the line of the action's body where the first error is.
 */
public class CompileException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int fLineNumber;

	/**
	 * @param message
	 *            the message
	 */
	public CompileException(final String message) {
		// 0 means the error is not in the body.
		this(message, 0);
	}

	/**
	 * @param message
	 *            the message
	 * @param lineNumber
	 *            the line of the action's body, counted from 1, or 0 when the error is not in
	 *            the body
	 */
	public CompileException(final String message, final int lineNumber) {
		super(message);
		fLineNumber = lineNumber;
	}

	/**
	 * @param cause
	 *            the cause, whose text is the message
	 */
	public CompileException(final Throwable cause) {
		// The cause must not be null. Its toString starts with its class name, so the message is
		// not empty even when the cause's is.
		super(cause.toString(), cause);
		fLineNumber = 0;
	}

	/**
	 * @return the line of the action's body, counted from 1, or 0 when the error is not in the
	 *         body
	 */
	public int getLineNumber() {
		return fLineNumber;
	}
}
