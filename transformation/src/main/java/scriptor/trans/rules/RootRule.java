package scriptor.trans.rules;

import scriptor.trans.io.model.BasicRule;

/**
 * The root of the rules of a rule set; it may have a query and an action of its own.
 */
public class RootRule extends QARule {

	RootRule(final RuleSet ruleSet, final BasicRule basic) {
		super(ruleSet, null, basic);
	}

	/** The number of rules under the root, at every depth. */
	public int getAllSubElementsCount() {
		// The root itself is not counted. For example, two sub-rules, one with three of its own,
		// give 5.
		return count(this);
	}

	private static int count(final Rule rule) {
		int result = rule.getSubRules().size();
		for (Rule sub : rule.getSubRules()) {
			result += count(sub);
		}
		return result;
	}
}
