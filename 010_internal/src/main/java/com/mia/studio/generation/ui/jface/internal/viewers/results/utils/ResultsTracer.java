package com.mia.studio.generation.ui.jface.internal.viewers.results.utils;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;

import scriptor.generic.Scriptor;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.generation.NotRegeneratedFile;
import scriptor.generic.kernel.CallsTracerAdapter;

/**
 * Tracer on kernel actions
 */
public class ResultsTracer
		extends CallsTracerAdapter
		implements PropertyChangeListener {

	/** output of the view */
	private IGenerationResultsView generationResultsView;

	/**
	 * Creates a new kernel tracer for a given output.
	 * @param view where the results should be sent.
	 */
	public ResultsTracer(IGenerationResultsView view) {
		this.generationResultsView = view;
		// Registers with the factory so the tracer follows every change of generation manager;
		// nothing here removes that listener.
		IGenerationManagerFactory.INSTANCE.addListener(this);
	}

	/**
	 * Method used to store the results of the last action.
	 * @param generationUnit the generation unit.
	 * @param generationResults the results to show.
	 * @param generationManager the manager used for this generation.
	 */
	public void generationUnitApplied(ILaunchableUnitGeneration generationUnit,
			List<GenerationResult> generationResults, GenerationManager generationManager) {

		// The id combines the unit name with a millisecond timestamp, so two launches only collide
		// if they share both.
		String launchId = getLaunchId(generationUnit, generationManager.getGenerationStartTime());
		List<ResultContent> resultContents = createResultsViewerInput(generationResults, generationUnit);
		this.generationResultsView.addGeneration(launchId, resultContents);
		// Unlike the scenario path, this update is not synchronized on the view.
		this.generationResultsView.setViewerInput(launchId, true);
	}

	/**
	 * @see scriptor.generic.kernel.CallsTracerAdapter#registerTracer(scriptor.generic.generation.GenerationManager)
	 */
	@Override
	public void registerTracer(GenerationManager manager) {
		manager.getEvaluationManager().addTracer(this);
	}

	/**
	 * @see scriptor.generic.kernel.CallsTracerAdapter#unregisterTracer(scriptor.generic.generation.GenerationManager)
	 */
	@Override
	public void unregisterTracer(GenerationManager manager) {
		manager.getEvaluationManager().removeTracer(this);
	}

	@Override
	public void unregisterTracer() {
		// Do nothing
	}

	/**
	 * @return the generationResultsView
	 */
	public IGenerationResultsView getGenerationResultsView() {
		return this.generationResultsView;
	}

	/**
	 * @param generationResultsView the generationResultsView to set
	 */
	public void setGenerationResultsView(IGenerationResultsView generationResultsView) {
		this.generationResultsView = generationResultsView;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof IGenerationManagerFactory) {
			GenerationManager newManager = (GenerationManager) evt.getNewValue();
			// The new manager is registered before the old one is removed, so there is no moment
			// where no manager traces.
			if (newManager != null) {
				this.registerTracer(newManager);
			}
			// unregister the tracer from the old manager
			GenerationManager oldManager = (GenerationManager) evt.getOldValue();
			if (oldManager != null) {
				this.unregisterTracer(oldManager);
			}
		}
	}

	/**
	 * {@inheritDoc}.<br/>
	 * The results are added to the view.
	 * @see scriptor.generic.kernel.CallsTracerAdapter#generationByScenarioApplied(scriptor.generic.generation.IGenerationByScenario,
	 *      java.util.List, scriptor.generic.generation.GenerationManager)
	 */
	@Override
	public void generationByScenarioApplied(IGenerationByScenario configuration,
			List<GenerationResult> generationResults, GenerationManager generationManager) {

		String launchId = getLaunchId(configuration, generationManager.getGenerationStartTime());
		List<ResultContent> resultContents = createResultsViewerInput(generationResults, configuration);

		// Adding and selecting the generation happen together, so another thread cannot select a
		// half-added launch.
		synchronized (this.generationResultsView) {
			this.generationResultsView.addGeneration(launchId, resultContents);
			this.generationResultsView.setViewerInput(launchId, true);
		}
	}

	/**
	 * Creates the viewer input. Filtering the results that will be displayed.
	 * @param generationResults all results
	 */
	private static List<ResultContent> createResultsViewerInput(List<GenerationResult> generationResults,
			ILaunchable configuration) {
		List<ResultContent> resultContents = new ArrayList<ResultContent>();

		ResultContent results = new ResultContent(ResultContent.Kind.Results, getGenerationPath(configuration));
		ResultContent notRegeneratedFiles = new ResultContent(ResultContent.Kind.NotregenartedFiles,
				getGenerationPath(configuration));
		// Results that are neither NotRegeneratedFile, BuildFileScriptResult nor BuildResult are
		// dropped. Build script results that failed their precondition are dropped too.
		for (GenerationResult res : generationResults) {
			if (res instanceof NotRegeneratedFile) {
				notRegeneratedFiles.addResult(res);
			}
			// do not add build script results which have failed their precondition.
			else if (((res instanceof BuildFileScriptResult) && !((BuildFileScriptResult) res).isFailedPrecondition())
					|| (res instanceof BuildResult)) {
				results.addResult(res);
			}

		}
		// Results always come first and not-regenerated files second, even when either list is
		// empty.
		resultContents.add(results);
		resultContents.add(notRegeneratedFiles);
		return resultContents;
	}

	/**
	 * @param configuration target configuration.
	 * @return the id to identify launches
	 */
	private static String getLaunchId(ILaunchable configuration, Long generationStartTime) {
		Date generationLaunchDate = new Date(generationStartTime);
		// The format depends on the default locale, so day and month names follow the user's
		// language.
		DateFormat formatter = new SimpleDateFormat("EEE d MMM yy' --' H':'mm':'ss':'SSS", Locale.getDefault()); //$NON-NLS-1$
		return configuration.getName() + " " + formatter.format(generationLaunchDate); //$NON-NLS-1$
	}

	/**
	 * @param launchable target configuration.
	 * @return the generation path
	 */
	private static String getGenerationPath(ILaunchable launchable) {
		File generationDirectory = launchable.getGenerationDirectory();
		// Falls back to the Scriptor properties directory when the launchable has none; if that
		// lookup fails, the path is null.
		if (generationDirectory == null) {
			try {
				Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
				generationDirectory = new File(scriptor.getProperties().getGenerationDirectory());
			} catch (CoreException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		}
		return (generationDirectory != null) ? generationDirectory.getAbsolutePath() : null;
	}
}
