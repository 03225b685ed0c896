/*
 * Plugs RL-TL queries into rules: FACTORY, tagged with the key "rltl", makes an RLQuery for a rule
 * part, and that query's code is built through RLService.FACTORY.
 */
package scriptor.trans.rules.rltl;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * A query written in RL-TL.
 */
public class RLQuery extends RuleQuery {

	/** The factory of RL-TL querys. */
	public static final RuleQueryFactory FACTORY = new RuleQueryFactory("rltl", "RL-TL") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleQuery createQuery(final QARule rule, final BasicQARulePart part) {
			return new RLQuery(rule, part);
		}
	};

	protected RLQuery(final QARule rule, final BasicQARulePart part) {
		// Hands "return true;" to the superclass where RLAction hands an empty string.
		super(rule, RLService.FACTORY, part, "return true;");
	}
}
