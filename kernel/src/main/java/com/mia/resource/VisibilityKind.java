package com.mia.resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Visibility of an element: of a model in a {@link MiaResourceSet}, of a variable or of a service.
 * SYSTEM elements are the engine's own and are not shown to users.
 */
public enum VisibilityKind {

	/** Visible to everyone. */
	PUBLIC("public"),

	/** A public variable whose value can be queried (and traced) from outside its rule. */
	PUBLIC_QUERY("public query"),

	/** A public variable that actions may use. */
	PUBLIC_ACTION("public action"),

	/** Visible only inside its container. */
	PRIVATE("private"),

	/** Used by the engine itself, hidden from users. */
	SYSTEM("system");

	private final String name;

	private VisibilityKind(final String name) {
		this.name = name;
	}

	/**
	 * @return the name shown to users
	 */
	public String getName() {
		return name;
	}

	/**
	 * The visibilities a variable of a rule may take.
	 * 
	 * @return a read-only list
	 */
	public static List<VisibilityKind> getVariableValues() {
		// A new read-only list on each call. PUBLIC is not among a rule variable's values, and
		// PUBLIC_QUERY and PUBLIC_ACTION are not among a root variable's.
		return Collections.unmodifiableList(Arrays.asList(PRIVATE, PUBLIC_QUERY, PUBLIC_ACTION));
	}

	/**
	 * The visibilities a variable of the root context of a rule set may take.
	 * 
	 * @return a read-only list
	 */
	public static List<VisibilityKind> getRootVariableValues() {
		return Collections.unmodifiableList(Arrays.asList(PRIVATE, PUBLIC));
	}

	@Override
	public String toString() {
		// Gives the user name ("public query"), not the constant name, so Enum.valueOf cannot read
		// it back.
		return name;
	}
}
