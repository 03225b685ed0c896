package scriptor.trans.trace;

/**
 * The actions a rule applied, one step per context.
 */
public class RuleActionsStep extends TraceStep {

	/**
	 * Made on demand by RuleStep.getActionsStep, so a rule with no recorded action has no such
	 * step.
	 */
	RuleActionsStep(final RuleStep parent) {
		super(parent, "actions"); //$NON-NLS-1$
	}
}
