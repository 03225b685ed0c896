package com.mia.trans.trace;

import scriptor.trans.rules.QARule;

/**
 * Where a segment of a trace by segments begins: the evaluation of its rule.
 */
public class StartTracePoint extends TracePoint {

	/**
	 * Package-private: made by TracePointsManager.addStartTracePoint.
	 */
	StartTracePoint(final TracePointsManager manager, final QARule rule) {
		super(manager, rule);
	}
}
