package scriptor.generic.generation;

/**
 * A result that may come from a template whose pre-condition was false.
 */
public interface IFailedPreconditionAware {

	/**
	 * True when the template's pre-condition evaluated to false.
	 */
	boolean isFailedPrecondition();
}
