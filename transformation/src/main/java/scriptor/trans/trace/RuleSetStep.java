package scriptor.trans.trace;

import com.mia.common.Resolvable;

import scriptor.trans.rules.RuleSet;

/**
 * The evaluation of a rule set, all its passes.
 */
public class RuleSetStep extends TraceStep {

	private final RuleSet fRuleSet;

	/**
	 * The name is read once here, so a later rename of the set does not change the step.
	 */
	RuleSetStep(final TraceStep parent, final RuleSet ruleSet) {
		super(parent, ruleSet.getName());
		fRuleSet = ruleSet;
	}

	public RuleSet getRuleSet() {
		return fRuleSet;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fRuleSet;
	}
}
