package scriptor.trans.rules;

/**
 * The name under which a unit declares a model.
 */
public final class ModelID {

	private final String fName;

	private ModelID(final String name) {
		fName = name;
	}

	public static ModelID parse(final String name) {
		// Null and blank names are rejected. The name is trimmed, so " a " and "a" give equal IDs.
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("A model ID cannot be empty"); //$NON-NLS-1$
		}
		return new ModelID(name.trim());
	}

	/** The ID of a name read from a unit file, or null when the name is empty. */
	static ModelID valueOf(final String name) {
		// The lenient form of parse: empty gives null instead of an exception.
		return name == null || name.trim().length() == 0 ? null : parse(name);
	}

	public String getID() {
		return fName;
	}

	@Override
	public boolean equals(final Object object) {
		// Exact, case-sensitive comparison of the trimmed text.
		return object instanceof ModelID && ((ModelID) object).fName.equals(fName);
	}

	@Override
	public int hashCode() {
		return fName.hashCode();
	}

	@Override
	public String toString() {
		return fName;
	}
}
