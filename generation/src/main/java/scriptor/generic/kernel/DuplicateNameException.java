package scriptor.generic.kernel;

/**
 * Thrown when a new or renamed element would have the name (and, for an action, the parameter
 * count) of an element that already exists for the same meta-object.
 */
public class DuplicateNameException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail carried; no element is attached.
	 */
	public DuplicateNameException(final String message) {
		super(message);
	}
}
