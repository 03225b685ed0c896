package scriptor.trans.rules.java;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleAction;
import scriptor.trans.rules.RuleActionFactory;

/**
 * An action written in Java.
 */
public class JavaAction extends RuleAction {

	/** The factory of Java actions. */
	public static final RuleActionFactory FACTORY = new RuleActionFactory("java", "Java") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public RuleAction createAction(final QARule rule, final BasicQARulePart part) {
			return new JavaAction(rule, part);
		}
	};

	protected JavaAction(final QARule rule, final BasicQARulePart part) {
		super(rule, JavaService.FACTORY, part, getDefaultBody());
	}

	/** The body of a new action: nothing. */
	public static String getDefaultBody() {
		// An empty body only compiles where the method returns void; createInfo gives void to
		// system services of rule parts.
		return ""; //$NON-NLS-1$
	}
}
