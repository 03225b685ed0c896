package scriptor.generic.common;

/**
 * A script that cannot be evaluated: an unknown name, a call on a value that has no such
 * template or property, a template that does not parse.
 */
public class EvaluationException extends Exception {

	/**
	 * Fixed serial version; serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public EvaluationException(final String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for the report.
	 */
	public EvaluationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
