package scriptor.generic.common;

/**
 * Visibility of a package element: a public scenario or file template can be launched from
 * outside its package, a private one only from the package's own scenarios.
 */
public enum VisibilityKind {
	/**
	 * A new array comes back on each call, in this declaration order.
	 */
	PUBLIC, PRIVATE;

	/**
	 * @return the visibilities a scenario can take.
	 */
	public static VisibilityKind[] getScenarioValues() {
		return values();
	}

	/**
	 * @return <code>true</code> for {@link #PUBLIC}.
	 */
	public boolean isPublic() {
		return this == PUBLIC;
	}

	/**
	 * @return <code>true</code> for {@link #PRIVATE}.
	 */
	public boolean isPrivate() {
		return this == PRIVATE;
	}
}
