package scriptor.trans.rules;

import scriptor.trans.io.model.BasicRule;

/**
 * The root of the rules of a rule set; it may have a query and an action of its own.
 */
public class RootRule extends QARule {

	RootRule(final RuleSet ruleSet, final BasicRule basic) {
		super(ruleSet, null, basic);
	}
}
