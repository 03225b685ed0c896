package scriptor.trans.rules.java;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * A query written in Java; it returns the contexts (see {@link RuleQuery}).
 */
public class JavaQuery extends RuleQuery {

	/** The factory of Java queries. */
	public static final RuleQueryFactory FACTORY = new RuleQueryFactory("java", "Java") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleQuery createQuery(final QARule rule, final BasicQARulePart part) {
			return new JavaQuery(rule, part);
		}
	};

	protected JavaQuery(final QARule rule, final BasicQARulePart part) {
		super(rule, JavaService.FACTORY, part, getDefaultBody());
	}

	/** The body of a new query: the rule applies once, in its parent's context. */
	public static String getDefaultBody() {
		// A system service of a query is compiled with return type Object, so any value, here
		// TRUE, compiles.
		return "return Boolean.TRUE;"; //$NON-NLS-1$
	}
}
