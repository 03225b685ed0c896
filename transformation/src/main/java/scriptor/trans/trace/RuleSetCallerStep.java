package scriptor.trans.trace;

import com.mia.common.Resolvable;

import scriptor.trans.rules.RuleSetCaller;

/**
 * A call of a rule set, by a scenario or by a rule.
 */
public class RuleSetCallerStep extends TraceStep {

	private final RuleSetCaller fCaller;

	RuleSetCallerStep(final TraceStep parent, final RuleSetCaller caller) {
		super(parent, caller.getName());
		fCaller = caller;
	}

	public RuleSetCaller getCaller() {
		return fCaller;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		// Not every caller is a Resolvable. For the others the step has no evaluated element, so
		// isRemoved is false.
		return fCaller instanceof Resolvable ? (Resolvable) fCaller : null;
	}
}
