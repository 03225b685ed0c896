package scriptor.generic.generation;

/**
 * Something the user should look at in a generated file (user code lost, a file generated
 * several times).
 */
public class Alert {

	/**
	 * Set once and never changed after construction.
	 */
	private final String message;

	public Alert(final String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
