/*
 * Plugs RL-TL actions into rules: FACTORY, tagged with the key "rltl", makes an RLAction for a
 * rule part, and that action's code is built through RLService.FACTORY.
 */
package scriptor.trans.rules.rltl;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleAction;
import scriptor.trans.rules.RuleActionFactory;

/**
 * A action written in RL-TL.
 */
public class RLAction extends RuleAction {

	/** The factory of RL-TL actions. */
	public static final RuleActionFactory FACTORY = new RuleActionFactory("rltl", "RL-TL") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleAction createAction(final QARule rule, final BasicQARulePart part) {
			return new RLAction(rule, part);
		}
	};

	protected RLAction(final QARule rule, final BasicQARulePart part) {
		// Passes an empty string where RLQuery passes "return true;".
		super(rule, RLService.FACTORY, part, "");
	}
}
