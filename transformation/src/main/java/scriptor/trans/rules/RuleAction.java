package scriptor.trans.rules;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * The action of a rule: it runs once per context the query selected, and creates and sets the
 * elements of the output models.
 */
public abstract class RuleAction extends QARulePart {

	protected RuleAction(final QARule rule, final ServiceFactory factory, final BasicQARulePart part, final String defaultBody) {
		// The default system service of an action returns void.
		super(rule, kind(), factory, part, TypeKind.VoidType.VOID, defaultBody);
	}

	public static String kind() {
		return "action"; //$NON-NLS-1$
	}

	/** Runs the action in a context. */
	public void apply(final EvaluationFrame frame) throws Exception {
		run(frame);
	}

	/** The language of the action, that of its system service. */
	@Override
	public RuleActionFactory getFactory() {
		// Null when the system service's kind has no action factory.
		return RuleActionFactory.getFactory(getSystemService().getFactory().getKind());
	}
}
