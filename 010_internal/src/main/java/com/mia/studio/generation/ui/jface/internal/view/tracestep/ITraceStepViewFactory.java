/*
 * Exposes one shared TraceStepViewFactory that opens the trace step view, optionally activating
 * it.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

public interface ITraceStepViewFactory {
	
	public static final ITraceStepViewFactory INSTANCE = new TraceStepViewFactory();
	
	public ITraceStepView openView( boolean viewActivated );
	
}
