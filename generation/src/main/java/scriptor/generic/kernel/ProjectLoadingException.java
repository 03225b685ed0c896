package scriptor.generic.kernel;

/**
 * A file of a generation project that cannot be loaded.
 */
public class ProjectLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProjectLoadingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
