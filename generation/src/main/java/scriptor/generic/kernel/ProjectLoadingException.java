package scriptor.generic.kernel;

/**
 * A file of a generation project that cannot be loaded, or a project that cannot be found
 * (unchecked: the workbench's callers load projects where no checked exception may pass).
 */
public class ProjectLoadingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is null when the project cannot be found or has no known metamodel.
	 */
	public ProjectLoadingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
