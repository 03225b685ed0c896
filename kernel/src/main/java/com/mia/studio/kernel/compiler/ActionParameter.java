package com.mia.studio.kernel.compiler;

/**
 * A parameter of the method that runs an action: its name and its Java type, as written in
 * source. A system parameter is one the engine passes itself (a context, a manager); the user does
 * not give it.
 */
public class ActionParameter {

	private final String fName;

	private final String fType;

	private final boolean fSystem;

	/**
	 * Creates a parameter given by the user.
	 * 
	 * @param name
	 *            the name
	 * @param type
	 *            the Java type as written in source, e.g. "java.util.List"
	 */
	public ActionParameter(final String name, final String type) {
		this(name, type, false);
	}

	/**
	 * @param name
	 *            the name
	 * @param type
	 *            the Java type as written in source
	 * @param system
	 *            whether the engine passes it itself
	 */
	public ActionParameter(final String name, final String type, final boolean system) {
		fName = name;
		fType = type;
		fSystem = system;
	}

	/**
	 * @param name
	 *            the name
	 * @param type
	 *            the Java type
	 * @param system
	 *            whether the engine passes it itself
	 */
	public ActionParameter(final String name, final Class<?> type, final boolean system) {
		// getCanonicalName gives the source spelling: nested classes with dots, arrays as "int[]".
		this(name, type.getCanonicalName(), system);
	}

	public String getName() {
		return fName;
	}

	/**
	 * @return the Java type as written in source
	 */
	public String getType() {
		return fType;
	}

	/**
	 * @return whether the engine passes it itself
	 */
	public boolean isSystem() {
		return fSystem;
	}

	@Override
	public boolean equals(final Object other) {
		// Name and type must not be null. All three fields must match.
		return other instanceof ActionParameter && fName.equals(((ActionParameter) other).fName)
				&& fType.equals(((ActionParameter) other).fType) && fSystem == ((ActionParameter) other).fSystem;
	}

	@Override
	public int hashCode() {
		// fSystem is left out. That stays consistent with equals, since equal parameters have
		// equal name and type.
		return fName.hashCode() * 31 + fType.hashCode();
	}

	@Override
	public String toString() {
		// The source form of a parameter declaration, e.g. "java.util.List items".
		return fType + ' ' + fName;
	}
}
