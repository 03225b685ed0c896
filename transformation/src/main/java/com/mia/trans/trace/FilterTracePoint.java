package com.mia.trans.trace;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

/**
 * A filter on a variable of a rule: a trace by filters records the actions and sub-rules of the
 * rule only in the contexts where the variable has the conditional value.
 */
public abstract class FilterTracePoint extends TracePoint {

	private final Variable fVariable;

	private Object fConditionalValue;

	protected FilterTracePoint(final TracePointsManager manager, final Rule rule, final Variable variable) {
		// The rule must implement TraceableByTracePoints, or construction throws.
		super(manager, (TraceableByTracePoints) rule);
		fVariable = variable;
	}

	public Variable getVariable() {
		return fVariable;
	}

	public Object getConditionalValue() {
		return fConditionalValue;
	}

	public void setConditionalValue(final Object value) {
		fConditionalValue = value;
		// The listeners are told on every call, even when the value is unchanged.
		getManager().fireEvent();
	}

	/**
	 * @return whether a context where the variable has that value is recorded
	 */
	public abstract boolean accept(Object value);
}
