package com.mia.studio.transformation.internal.traces;

import scriptor.trans.trace.Trace;

/**
 * Keeps the traces of the launches, by the trace identifier of each launch.
 */
public interface ITraceManager {

	/** The traces of the running engine. */
	ITraceManager DEFAULT = new TraceManager();

	/**
	 * @return the trace kept under the identifier, null when there is none
	 */
	Trace getTrace(String traceID);

	/**
	 * Keeps a trace under its identifier; a trace kept under it before is removed.
	 */
	void addTrace(Trace trace);

	/**
	 * Removes the trace kept under the identifier, and tells its listeners.
	 */
	void removeTrace(String traceID);
}
