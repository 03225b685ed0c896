package scriptor.trans.trace;

/**
 * The sub-rules a rule evaluated in its contexts.
 */
public class SubRuleStep extends TraceStep {

	/**
	 * Made on demand by RuleStep.getSubRulesStep. The rule's nested steps go under it.
	 */
	SubRuleStep(final RuleStep parent) {
		super(parent, "sub-rules"); //$NON-NLS-1$
	}
}
