/*
 * Keeps the tracers of a generation in the order they were added, with no duplicates, and hands
 * out copies so callers may iterate while tracers are added or removed.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.CallsTracerAdapter;

/**
 * The tracers following a generation.
 */
public class EvaluationManager {

	private final List<CallsTracerAdapter> tracers = new ArrayList<CallsTracerAdapter>();

	public void addTracer(final CallsTracerAdapter tracer) {
		// contains compares with equals, so adding an equal tracer again has no effect.
		if (!tracers.contains(tracer)) {
			tracers.add(tracer);
		}
	}

	public void removeTracer(final CallsTracerAdapter tracer) {
		tracers.remove(tracer);
	}

	/**
	 * @return a copy of the tracers.
	 */
	public List<CallsTracerAdapter> getTracers() {
		return new ArrayList<CallsTracerAdapter>(tracers);
	}
}
