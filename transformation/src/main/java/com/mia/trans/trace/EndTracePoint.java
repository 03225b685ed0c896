package com.mia.trans.trace;

import scriptor.trans.rules.QARule;

/**
 * Where a segment of a trace by segments ends: once its rule is evaluated.
 */
public class EndTracePoint extends TracePoint {

	/**
	 * Package-private: made by TracePointsManager.addEndTracePoint.
	 */
	EndTracePoint(final TracePointsManager manager, final QARule rule) {
		super(manager, rule);
	}
}
