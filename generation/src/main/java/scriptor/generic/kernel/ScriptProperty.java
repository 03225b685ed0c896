package scriptor.generic.kernel;

/**
 * The properties a template can carry, each a small script of its own, under the name
 * {@link #getValue()} in the package file.
 */
public enum ScriptProperty {
	/** Condition evaluated before the template: when it gives "false" the template is skipped. */
	PRECONDITION("precondition"), //$NON-NLS-1$
	/** Script evaluated before the template. */
	PREACTION("preaction"), //$NON-NLS-1$
	/** Script evaluated after the template. */
	POSTACTION("postaction"), //$NON-NLS-1$
	/** Script evaluated after a file template's file is written. */
	POSTWRITEACTION("postwriteaction"), //$NON-NLS-1$
	/** Script giving the path of a file template's file. */
	FILENAME("filename"), //$NON-NLS-1$
	/** Text written before the template's result. */
	BEGIN_TAG("begintag"), //$NON-NLS-1$
	/** Text written after the template's result. */
	END_TAG("endtag"); //$NON-NLS-1$

	/**
	 * This value is the key read from and written to package files. StatisticsProperties matches
	 * it too, so changing it breaks existing files.
	 */
	private final String value;

	private ScriptProperty(final String value) {
		this.value = value;
	}

	/**
	 * @return the property's name in package files.
	 */
	public String getValue() {
		return value;
	}
}
