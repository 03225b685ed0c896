package com.mia.trans.trace;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

/**
 * A filter on a variable of a primitive type: the value must equal the conditional value, or
 * read the same as text.
 */
public class FilterPrimitiveType extends FilterTracePoint {

	FilterPrimitiveType(final TracePointsManager manager, final Rule rule, final Variable variable) {
		super(manager, rule, variable);
	}

	@Override
	public boolean accept(final Object value) {
		Object condition = getConditionalValue();
		// With no condition every value passes, and a null value passes only then. Values of
		// different types match by their text: Integer 3 matches Long 3L, since both read "3".
		return condition == null || condition.equals(value) || (value != null && condition.toString().equals(value.toString()));
	}
}
