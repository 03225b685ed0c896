package com.mia.trans.trace;

import java.util.List;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

/**
 * The trace points of a project.
 */
public interface ITracePointsManager {

	List<TracePoint> getTracePoints();

	/**
	 * Returns the start point already on the rule instead of adding a second one.
	 */
	StartTracePoint addStartTracePoint(QARule rule);

	void removeStartTracePoint(QARule rule);

	/**
	 * Returns the end point already on the rule instead of adding a second one.
	 */
	EndTracePoint addEndTracePoint(QARule rule);

	void removeEndTracePoint(QARule rule);

	/**
	 * Adds a filter on a variable of a rule, of the kind the variable's type asks for; an existing
	 * filter on the variable is replaced.
	 */
	FilterTracePoint addFilterTracePoint(Rule rule, Variable variable);

	/**
	 * Does nothing, and tells no one, when the point is not held.
	 */
	void removeTracePoint(TracePoint point);

	void removeAllTracePoints();

	/**
	 * Each point is changed silently, and the listeners are told once at the end.
	 */
	void setAllEnabled(boolean enabled);

	/**
	 * @param point
	 *            a point of this manager
	 * @param enabled
	 *            its new state
	 * @param silent
	 *            whether the listeners of the manager are left untold
	 */
	void enableTracePoint(TracePoint point, boolean enabled, boolean silent);

	/** Checks the points; the result is read with {@link #getValidationMessage()}. */
	void validate();

	/**
	 * @return what the last validation found, null when the points are valid
	 */
	String getValidationMessage();
}
