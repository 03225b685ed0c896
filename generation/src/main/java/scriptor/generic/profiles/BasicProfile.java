package scriptor.generic.profiles;

/**
 * A generation profile as read from or written to its .prf file: a name, the metamodel of the
 * packages it groups, and their names in order (a package listed first wins on conflicts).
 */
public class BasicProfile {

	private String name;

	private String metamodelName;

	/**
	 * Never null: the constructor and the setter both turn null into "".
	 */
	private String documentation = ""; //$NON-NLS-1$

	/**
	 * Order matters here: a package listed earlier wins over a later one on conflicts.
	 */
	private final java.util.List<String> packageNames = new java.util.ArrayList<String>();

	public BasicProfile() {
	}

	public BasicProfile(final String name, final String metamodelName, final String documentation) {
		this.name = name;
		this.metamodelName = metamodelName;
		setDocumentation(documentation);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getMetamodelName() {
		return metamodelName;
	}

	public void setMetamodelName(final String metamodelName) {
		this.metamodelName = metamodelName;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(final String documentation) {
		// This keeps getDocumentation from ever returning null.
		this.documentation = documentation == null ? "" : documentation; //$NON-NLS-1$
	}

	/**
	 * @return the names of the packages of the profile, in priority order (modifiable).
	 */
	public java.util.List<String> getPackageNames() {
		// This is the list itself, not a copy, so callers add, remove and reorder packages through
		// it.
		return packageNames;
	}
}
