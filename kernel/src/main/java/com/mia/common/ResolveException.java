package com.mia.common;

/**
 * A problem met while resolving an element: an error, a warning or an information, raised by a
 * source element, optionally at a line of its text and caused by another exception.
 */
public class ResolveException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * How serious a resolution problem is.
	 */
	public enum Severity {
		/** The element cannot be used. */
		ERROR,
		/** The element can be used, but something looks wrong. */
		WARNING,
		/** A mere information. */
		INFO
	}

	/**
	 * Being transient, the source is not serialized, so a deserialized exception returns null from
	 * getSource.
	 */
	private final transient Resolvable fSource;

	private final int fLineNumber;

	private final Severity fSeverity;

	/**
	 * Creates an error with no line and no cause.
	 * 
	 * @param source
	 *            the element that raised the problem
	 * @param message
	 *            the message
	 */
	public ResolveException(final Resolvable source, final String message) {
		this(source, message, 0, Severity.ERROR, null);
	}

	/**
	 * Creates an error caused by another exception.
	 * 
	 * @param source
	 *            the element that raised the problem
	 * @param message
	 *            the message
	 * @param target
	 *            the cause
	 */
	public ResolveException(final Resolvable source, final String message, final Throwable target) {
		this(source, message, 0, Severity.ERROR, target);
	}

	/**
	 * Creates a problem.
	 * 
	 * @param source
	 *            the element that raised the problem
	 * @param message
	 *            the message
	 * @param lineNumber
	 *            the line of the element's text, counted from 1, or 0 when unknown
	 * @param severity
	 *            how serious the problem is
	 * @param target
	 *            the cause, may be null
	 */
	public ResolveException(final Resolvable source, final String message, final int lineNumber, final Severity severity,
			final Throwable target) {
		// The cause is stored as the standard cause, which getTargetException returns.
		super(message, target);
		fSource = source;
		fLineNumber = lineNumber;
		// A null severity counts as an error, so isError is true for it.
		fSeverity = severity == null ? Severity.ERROR : severity;
	}

	/**
	 * @return the element that raised the problem
	 */
	public Resolvable getSource() {
		return fSource;
	}

	/**
	 * @return the line of the element's text, counted from 1, or 0 when unknown
	 */
	public int getLineNumber() {
		return fLineNumber;
	}

	/**
	 * @return the exception that caused the problem, or null
	 */
	public Throwable getTargetException() {
		return getCause();
	}

	/**
	 * @return whether the problem is an error
	 */
	public boolean isError() {
		return fSeverity == Severity.ERROR;
	}

	/**
	 * @return whether the problem is a warning
	 */
	public boolean isWarning() {
		// An INFO problem is neither an error nor a warning.
		return fSeverity == Severity.WARNING;
	}
}
