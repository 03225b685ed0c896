package com.mia.studio.generation.ui.jface.internal.viewers.tracestree.utils;

import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.trace.GenerationTrace;

/**
 * Implementation of the UML Scriptor calls tracer for generation.
 * This implementation will display generation trace in a generation view.
 * 
 */
public class TracesTreeTracer extends CallsTracerAdapter implements PropertyChangeListener {
	
	//
	// ATTRIBUTES
	// -----------------------------------------------------------------------
	//
	/**
	 * The generation view where trace will be displayed.
	 */
	private final ITracesTreeView tracesTreeview;
	
	/**
	 * The buffer of detected traces.
	 */
	private final List<GenerationTrace> traces = new ArrayList<GenerationTrace>();
	
	/**
	 * Tracked generation manager.
	 */
	private GenerationManager generationManager;
	
	
	//
	// CONSTRUCTORS
	// -----------------------------------------------------------------------
	//
	/**
	 * Constructor.
	 * @param view the generation view where trace will be displayed
	 */
	public TracesTreeTracer(ITracesTreeView view) {
		tracesTreeview = view;
		// Listening to the factory lets the tracer attach to each new generation manager as the
		// factory reports it.
		IGenerationManagerFactory.INSTANCE.addListener(this);
	}
	
	//
	// BUSINESS METHODS
	// -----------------------------------------------------------------------
	//
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generationUnitCalled(ILaunchableUnitGeneration generationUnit) {
		// clean the traces buffers
		traces.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generationUnitApplied(
			ILaunchableUnitGeneration generationUnit,
			List<GenerationResult> results,
			GenerationManager manager) {
		// Now update the generation view with the new traces
		final String launchId = getLaunchId(generationUnit, manager.getGenerationStartTime());
		// Adding the generation and switching the viewer input are done under the view's lock, so
		// no other update is interleaved between the two calls.
		synchronized (tracesTreeview) {
			tracesTreeview.addGeneration(launchId, Collections.singletonList(manager.getTrace()));
			tracesTreeview.setViewerInput(launchId, true);
		}
	}

	/**
	 * Registering the tracer for a given generation manager.
	 * @param manager the managers on which the call tracer will be linked
	 */
	public void registerTracer(GenerationManager manager) {
		// Only the last registered manager is kept; registering another one replaces the reference
		// without detaching from the previous manager.
		manager.getEvaluationManager().addTracer(this);
		generationManager = manager;
	}
	
	/**
	 * Unregistering tracer from all known generation manager.
	 * @param manager the generation manager
	 */
	public void unregisterTracer(GenerationManager manager) {
		manager.getEvaluationManager().removeTracer(this);
	}
	
	/**
	 * Returns the generation manager traced.
	 * @return the generation manager
	 */
	public GenerationManager getGenerationManager() {
		return generationManager;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unregisterTracer() {
		// The tracer is always present
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The new manager is registered before the old one is removed, so the tracer is never left
		// attached to neither manager. A null old or new value is skipped.
		if(evt.getSource() instanceof IGenerationManagerFactory) {
			GenerationManager newManager = (GenerationManager)evt.getNewValue();
			if(newManager != null) {
				registerTracer(newManager);
			}
			GenerationManager oldManager = (GenerationManager)evt.getOldValue();
			if(oldManager != null) {
				unregisterTracer(oldManager);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generationByScenarioCalled(IGenerationByScenario configuration) {
		// clean the traces buffers
		traces.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generationByScenarioApplied(
			IGenerationByScenario configuration,
			List<GenerationResult> results,
			GenerationManager manager) {
		// Now update the generation view with the new traces
		final String launchId = getLaunchId(configuration, manager.getGenerationStartTime());
		synchronized (tracesTreeview) {
			tracesTreeview.addGeneration(launchId, Collections.singletonList(manager.getTrace()));
			tracesTreeview.setViewerInput(launchId, true);
		}
	}
	
	/**
	 * The launch id is the configuration name plus the start time in milliseconds, for example
	 * "Gen Mon 3 Feb 14 -- 9:05:07:042". Two launches of the same configuration within one
	 * millisecond would get the same id.
	 */
	private static String getLaunchId(ILaunchable configuration, Long generationStartTime) {
		final Date generationLaunchDate = new Date(generationStartTime);
		final DateFormat formatter= 
				new SimpleDateFormat("EEE d MMM yy' --' H':'mm':'ss':'SSS", Locale.getDefault());
		return new StringBuilder(String.valueOf(configuration.getName())).append(" ").append(formatter.format(generationLaunchDate)).toString();
	}
}
