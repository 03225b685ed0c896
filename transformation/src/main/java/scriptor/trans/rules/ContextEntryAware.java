package scriptor.trans.rules;

/**
 * Gives the context entry of each load and write element of a scenario.
 */
public interface ContextEntryAware {

	/**
	 * The entry holds the format and location the element uses.
	 */
	EvaluationContextEntry getEntry(ScenarioIOElement element);
}
