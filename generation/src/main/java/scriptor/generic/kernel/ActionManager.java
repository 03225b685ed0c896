package scriptor.generic.kernel;

/**
 * Checks the names given to the actions of a project's meta-objects.
 */
public class ActionManager {

	/**
	 * @throws IllegalArgumentException when the name is not a valid action name.
	 */
	public void checkActionIdentifier(final String name) {
		// The checker returns null for a valid name and otherwise the message to report.
		String message = ScriptorActionIdentifier.checkActionIdentifier(name);
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
	}
}
