package scriptor.generic.trace;

/**
 * A part of a script and the part of the text it produced in the result of its script step.
 */
public interface IScriptElement {

	/**
	 * @return where the part starts in the script.
	 */
	int getOriginStartIndex();

	/**
	 * @return where the part ends (exclusive) in the script.
	 */
	int getOriginEndIndex();

	/**
	 * @return where the text produced starts in the result.
	 */
	int getGeneratedStartIndex();

	/**
	 * @return where the text produced ends (exclusive) in the result.
	 */
	int getGeneratedEndIndex();

	/**
	 * @return the step that produced the text.
	 */
	TraceStep getStep();
}
