/*
 * Lets rule queries be written in MIA-TL: FACTORY, with id miatl and label MIA-TL, builds an
 * MIAQuery for each rule part, tied to MIAService.FACTORY and the text "return true;".
 */
package scriptor.trans.rules.miatl;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * A query written in MIA-TL.
 */
public class MIAQuery extends RuleQuery {

	/** The factory of MIA-TL querys. */
	public static final RuleQueryFactory FACTORY = new RuleQueryFactory("miatl", "MIA-TL") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleQuery createQuery(final QARule rule, final BasicQARulePart part) {
			return new MIAQuery(rule, part);
		}
	};

	protected MIAQuery(final QARule rule, final BasicQARulePart part) {
		super(rule, MIAService.FACTORY, part, "return true;");
	}
}
