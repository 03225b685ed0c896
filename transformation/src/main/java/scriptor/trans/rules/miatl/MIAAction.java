/*
 * Lets rule actions be written in MIA-TL: FACTORY, with id miatl and label MIA-TL, builds an
 * MIAAction for each rule part, tied to MIAService.FACTORY and an empty text.
 */
package scriptor.trans.rules.miatl;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleAction;
import scriptor.trans.rules.RuleActionFactory;

/**
 * A action written in MIA-TL.
 */
public class MIAAction extends RuleAction {

	/** The factory of MIA-TL actions. */
	public static final RuleActionFactory FACTORY = new RuleActionFactory("miatl", "MIA-TL") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleAction createAction(final QARule rule, final BasicQARulePart part) {
			return new MIAAction(rule, part);
		}
	};

	protected MIAAction(final QARule rule, final BasicQARulePart part) {
		super(rule, MIAService.FACTORY, part, "");
	}
}
