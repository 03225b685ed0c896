package scriptor.generic.common;

/**
 * A result of a generation shown in the results view: a file generated or not regenerated.
 */
public interface GenerationResult {

	/**
	 * The name the results view lists this result under.
	 */
	String getName();

	boolean hasError();
}
