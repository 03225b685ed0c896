package scriptor.trans.rules;

/**
 * An element that calls a rule set: a rule set call of a rule or of a scenario. The model mapping
 * gives, in the order of the called rule set's declarations, the caller's model IDs.
 */
public interface RuleSetCaller {

	/**
	 * Both callers look up the called rule set by this name.
	 */
	String getName();

	RuleSet getCalledRuleSet();

	ModelMapping getModelMapping();
}
