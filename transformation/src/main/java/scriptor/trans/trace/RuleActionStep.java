package scriptor.trans.trace;

import com.mia.common.Resolvable;
import com.mia.openapi.trans.LocalContext;

import scriptor.trans.rules.QARule;

/**
 * The action of a rule applied in one context.
 */
public class RuleActionStep extends ErrorStep {

	private final QARule fRule;

	private final LocalContext fResult;

	/**
	 * The context is stored as given. TraceRecorder passes a TracedLocalContext, so later changes
	 * to the live context do not show.
	 */
	RuleActionStep(final TraceStep parent, final QARule rule, final LocalContext context) {
		super(parent, "action"); //$NON-NLS-1$
		fRule = rule;
		fResult = context;
	}

	public QARule getRule() {
		return fRule;
	}

	/**
	 * @return the context the action ran in
	 */
	public LocalContext getResult() {
		return fResult;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fRule;
	}
}
