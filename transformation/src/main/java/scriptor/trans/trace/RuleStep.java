package scriptor.trans.trace;

import com.mia.common.Resolvable;
import com.mia.openapi.trans.LocalContext;

import scriptor.trans.rules.QARule;

/**
 * The evaluation of a rule in the context of its parent: its query, its actions and its sub-rules.
 */
public class RuleStep extends TraceStep {

	private final QARule fRule;

	private final LocalContext fContext;

	private RuleActionsStep fActions;

	private SubRuleStep fSubRules;

	/**
	 * The name is read once from the rule. TraceRecorder passes a traced copy of the context.
	 */
	RuleStep(final TraceStep parent, final QARule rule, final LocalContext context) {
		super(parent, rule.getName());
		fRule = rule;
		fContext = context;
	}

	public QARule getRule() {
		return fRule;
	}

	/**
	 * @return the context the rule was evaluated in, as it was then
	 */
	public LocalContext getContext() {
		return fContext;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fRule;
	}

	/** The step that groups the actions of the rule, made on first use. */
	RuleActionsStep getActionsStep() {
		// The group step joins the substeps when first made, so substep order follows first use.
		if (fActions == null) {
			fActions = new RuleActionsStep(this);
		}
		return fActions;
	}

	/** The step that groups the sub-rules of the rule, made on first use. */
	SubRuleStep getSubRulesStep() {
		if (fSubRules == null) {
			fSubRules = new SubRuleStep(this);
		}
		return fSubRules;
	}
}
