package scriptor.generic.kernel;

/**
 * The rule of the names of actions and scenarios: a Java identifier, which a template call
 * "[[name]]" can reach.
 */
public final class ScriptorActionIdentifier {

	private ScriptorActionIdentifier() {
	}

	/**
	 * @return the reason why the name is not a valid action name, or <code>null</code> when it is.
	 */
	public static String checkActionIdentifier(final String name) {
		if (name == null || name.length() == 0) {
			return "The name is empty"; //$NON-NLS-1$
		} else if (!Character.isJavaIdentifierStart(name.charAt(0))) {
			return "The name must start with a letter or '_': " + name; //$NON-NLS-1$
		}
		for (char c : name.toCharArray()) {
			if (!Character.isJavaIdentifierPart(c)) {
				return "The name contains the invalid character '" + c + "': " + name; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Java keywords are not refused.
		return null;
	}
}
