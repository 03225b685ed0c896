/*
 * Holds a project's trace points in a list guarded by the manager's lock, and notifies registered
 * listeners after changes. Adding a start or end point reuses an existing one on the same rule,
 * while adding a filter replaces any filter on the same variable. Events fire outside the lock,
 * and points also call fireEvent when their state or value changes. validate scans the enabled
 * points and stores a text report for getValidationMessage.
 */
package com.mia.trans.trace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Variable;

/**
 * The trace points of a project, kept in memory, and the listeners told of each change.
 */
public class TracePointsManager implements ITracePointsManager {

	/**
	 * Told when the points of a manager change.
	 */
	public interface ManagerListener {
		void onEvent(TracePointsManager manager);
	}

	private final List<TracePoint> fPoints = new ArrayList<TracePoint>();

	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireEvent iterates,
	 * because the loop walks a snapshot.
	 */
	private final List<ManagerListener> fListeners = new CopyOnWriteArrayList<ManagerListener>();

	private String fValidationMessage;

	public void addManagerListener(final ManagerListener listener) {
		fListeners.add(listener);
	}

	public void removeManagerListener(final ManagerListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Each caller here invokes this after leaving its synchronized block, so listeners run without
	 * the manager's lock held.
	 */
	void fireEvent() {
		for (ManagerListener listener : fListeners) {
			listener.onEvent(this);
		}
	}

	/**
	 * Returns a copy that callers can iterate while points change; several methods here loop over
	 * it instead of the live list.
	 */
	public synchronized List<TracePoint> getTracePoints() {
		return new ArrayList<TracePoint>(fPoints);
	}

	/**
	 * A null variable skips the variable test. A non-null one casts each matching point to
	 * FilterTracePoint, so it may only be passed with a filter type.
	 */
	private synchronized <T extends TracePoint> T find(final Class<T> type, final Object traceable, final Variable variable) {
		for (TracePoint point : fPoints) {
			if (type.isInstance(point) && point.getTraceable() == traceable
					&& (variable == null || ((FilterTracePoint) point).getVariable() == variable)) {
				return type.cast(point);
			}
		}
		return null;
	}

	public StartTracePoint getStartTracePoint(final QARule rule) {
		return find(StartTracePoint.class, rule, null);
	}

	public EndTracePoint getEndTracePoint(final QARule rule) {
		return find(EndTracePoint.class, rule, null);
	}

	/**
	 * @return the filter on the variable, null when it has none
	 */
	public FilterTracePoint getFilterTracePoint(final Variable variable) {
		// Matches on the variable alone, whatever the rule, so through addFilterTracePoint a
		// variable keeps at most one filter.
		for (TracePoint point : getTracePoints()) {
			if (point instanceof FilterTracePoint && ((FilterTracePoint) point).getVariable() == variable) {
				return (FilterTracePoint) point;
			}
		}
		return null;
	}

	/** The filters on the variables of a rule, in the order they were added. */
	public List<FilterTracePoint> getFilterTracePoints(final Rule rule) {
		List<FilterTracePoint> result = new ArrayList<FilterTracePoint>();
		for (TracePoint point : getTracePoints()) {
			if (point instanceof FilterTracePoint && point.getTraceable() == rule) {
				result.add((FilterTracePoint) point);
			}
		}
		return result;
	}

	/**
	 * Does no duplicate check; the public add methods look for an existing point first.
	 */
	private <T extends TracePoint> T add(final T point) {
		synchronized (this) {
			fPoints.add(point);
		}
		fireEvent();
		return point;
	}

	public StartTracePoint addStartTracePoint(final QARule rule) {
		StartTracePoint point = getStartTracePoint(rule);
		return point != null ? point : add(new StartTracePoint(this, rule));
	}

	public void removeStartTracePoint(final QARule rule) {
		StartTracePoint point = getStartTracePoint(rule);
		if (point != null) {
			removeTracePoint(point);
		}
	}

	public EndTracePoint addEndTracePoint(final QARule rule) {
		EndTracePoint point = getEndTracePoint(rule);
		return point != null ? point : add(new EndTracePoint(this, rule));
	}

	public void removeEndTracePoint(final QARule rule) {
		EndTracePoint point = getEndTracePoint(rule);
		if (point != null) {
			removeTracePoint(point);
		}
	}

	public FilterTracePoint addFilterTracePoint(final Rule rule, final Variable variable) {
		// The old filter leaves the list without its own event. The single event from add covers
		// both the removal and the new point, which starts enabled and with no conditional value.
		FilterTracePoint old = getFilterTracePoint(variable);
		if (old != null) {
			synchronized (this) {
				fPoints.remove(old);
			}
		}
		return add(variable.getType() != null && variable.getType().isModelType() ? new FilterModelElement(this, rule, variable)
				: new FilterPrimitiveType(this, rule, variable));
	}

	public void removeTracePoint(final TracePoint point) {
		boolean removed;
		synchronized (this) {
			removed = fPoints.remove(point);
		}
		// Removing a point that is not in the list fires nothing.
		if (removed) {
			fireEvent();
		}
	}

	public void removeAllTracePoints() {
		synchronized (this) {
			fPoints.clear();
		}
		fireEvent();
	}

	public void setAllEnabled(final boolean enabled) {
		// Each point is switched silently, then one event reports the whole change.
		for (TracePoint point : getTracePoints()) {
			enableTracePoint(point, enabled, true);
		}
		fireEvent();
	}

	public void enableTracePoint(final TracePoint point, final boolean enabled, final boolean silent) {
		// The silent path sets the flag under the lock. The other path goes through setEnabled,
		// which fires only when the state actually changes.
		if (silent) {
			synchronized (this) {
				point.basicSetEnabled(enabled);
			}
		} else {
			point.setEnabled(enabled);
		}
	}

	/**
	 * A rule set with an enabled start point needs an enabled end point and the other way round,
	 * and a filter needs a conditional value.
	 */
	public void validate() {
		// Maps each rule set to its counts of enabled start points (index 0) and end points (index
		// 1), kept in the order rule sets are first met. For example, two starts and no end in a
		// rule set named A give [2, 0] and the line "A has a start point and no end point".
		Map<RuleSet, int[]> segments = new LinkedHashMap<RuleSet, int[]>();
		StringBuilder message = new StringBuilder();
		for (TracePoint point : getTracePoints()) {
			// Disabled points are neither counted nor checked, so a disabled filter with no value
			// raises no message.
			if (!point.enabled()) {
				continue;
			}
			RuleSet ruleSet = point.getTraceable().getRuleSet();
			if (!segments.containsKey(ruleSet)) {
				segments.put(ruleSet, new int[2]);
			}
			if (point instanceof StartTracePoint) {
				segments.get(ruleSet)[0]++;
			} else if (point instanceof EndTracePoint) {
				segments.get(ruleSet)[1]++;
			} else if (point instanceof FilterTracePoint && ((FilterTracePoint) point).getConditionalValue() == null) {
				line(message, MessageFormat.format("The filter on {0} of {1} has no value", //$NON-NLS-1$
						((FilterTracePoint) point).getVariable().getName(), point.getTraceable().getName()));
			}
		}
		for (Map.Entry<RuleSet, int[]> entry : segments.entrySet()) {
			if (entry.getValue()[0] > 0 && entry.getValue()[1] == 0) {
				line(message, MessageFormat.format("{0} has a start point and no end point", entry.getKey().getName())); //$NON-NLS-1$
			} else if (entry.getValue()[0] == 0 && entry.getValue()[1] > 0) {
				line(message, MessageFormat.format("{0} has an end point and no start point", entry.getKey().getName())); //$NON-NLS-1$
			}
		}
		// An empty report is stored as null, which is how getValidationMessage signals that the
		// points are valid.
		fValidationMessage = message.length() == 0 ? null : message.toString();
	}

	private static void line(final StringBuilder message, final String line) {
		if (message.length() > 0) {
			message.append('\n');
		}
		message.append(line);
	}

	public String getValidationMessage() {
		return fValidationMessage;
	}
}
