package com.mia.common;

/**
 * An engine element that is resolved against the others (a package, a script, a rule, a
 * service...). The last resolution problem is kept as its "lastError" property: a change of it is
 * sent to the listeners under that name, with the new {@link ResolveException} or null.
 */
public interface Resolvable extends Manageable {

	/** The name of the property that holds the last resolution problem. */
	String LAST_ERROR = "lastError"; //$NON-NLS-1$

	/**
	 * @return the simple name of this element
	 */
	String getName();

	/**
	 * @return the name of this element qualified by its owners
	 */
	String getQualifiedName();

	/**
	 * @return the kind of this element, e.g. "Macro" or "Rule"
	 */
	String getKind();

	/**
	 * @return the last resolution problem of this element, null when it resolved well
	 */
	ResolveException getLastError();

	/**
	 * @return whether the last resolution problem is an error
	 */
	default boolean hasError() {
		ResolveException error = getLastError();
		// A null last error means a good resolution. An INFO problem makes both hasError and
		// hasWarning false.
		return error != null && error.isError();
	}

	/**
	 * @return whether the last resolution problem is a warning
	 */
	default boolean hasWarning() {
		ResolveException error = getLastError();
		return error != null && error.isWarning();
	}
}
