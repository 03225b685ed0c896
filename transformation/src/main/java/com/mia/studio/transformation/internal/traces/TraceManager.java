/*
 * Keeps one trace per identifier in a map guarded by this object's lock, and calls remove on any
 * trace that gets displaced.
 */
package com.mia.studio.transformation.internal.traces;

import java.util.HashMap;
import java.util.Map;

import scriptor.trans.trace.Trace;

/**
 * The traces of the launches, in memory.
 */
class TraceManager implements ITraceManager {

	private final Map<String, Trace> fTraces = new HashMap<String, Trace>();

	public synchronized Trace getTrace(final String traceID) {
		return traceID == null ? null : fTraces.get(traceID);
	}

	public void addTrace(final Trace trace) {
		Trace old;
		synchronized (this) {
			old = fTraces.put(trace.getID(), trace);
		}
		// remove runs after the lock is released, and re-adding the same trace object leaves it
		// untouched.
		if (old != null && old != trace) {
			old.remove();
		}
	}

	public void removeTrace(final String traceID) {
		Trace old;
		synchronized (this) {
			old = fTraces.remove(traceID);
		}
		if (old != null) {
			old.remove();
		}
	}
}
