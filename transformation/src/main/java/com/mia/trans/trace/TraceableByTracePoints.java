package com.mia.trans.trace;

import scriptor.trans.rules.RuleSet;

/**
 * An element trace points can be set on.
 */
public interface TraceableByTracePoints {

	/**
	 * Shown in the validation messages.
	 */
	String getName();

	/** The rule set the element belongs to. */
	RuleSet getRuleSet();
}
