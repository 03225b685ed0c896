package com.mia.trans.trace;

/**
 * A point of a rule set where a trace by segments or by filters is told what to record. A point
 * belongs to the trace points manager of its project, which hears each change.
 */
public abstract class TracePoint {

	private final TracePointsManager fManager;

	private final TraceableByTracePoints fTraceable;

	/**
	 * A new point starts enabled.
	 */
	private boolean fEnabled = true;

	protected TracePoint(final TracePointsManager manager, final TraceableByTracePoints traceable) {
		fManager = manager;
		fTraceable = traceable;
	}

	public TracePointsManager getManager() {
		return fManager;
	}

	/** The element the point is set on. */
	public TraceableByTracePoints getTraceable() {
		return fTraceable;
	}

	/**
	 * Same as getEnabled.
	 */
	public boolean enabled() {
		return fEnabled;
	}

	public boolean getEnabled() {
		return fEnabled;
	}

	public void setEnabled(final boolean enabled) {
		// The listeners are told only when the state really changes.
		if (fEnabled != enabled) {
			fEnabled = enabled;
			fManager.fireEvent();
		}
	}

	/** Sets the state without telling the manager's listeners. */
	void basicSetEnabled(final boolean enabled) {
		// The manager calls this under its lock during batch changes and tells the listeners once
		// afterwards.
		fEnabled = enabled;
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	/** Removes the point from its manager. */
	public void remove() {
		// Tells the listeners only if the manager still held the point.
		fManager.removeTracePoint(this);
	}
}
