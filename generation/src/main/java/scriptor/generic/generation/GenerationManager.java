package scriptor.generic.generation;

import com.mia.core.console.Console;
import com.mia.core.log.LogManager;
import com.mia.resource.MiaResource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.EvaluationManager;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.kernel.internal.GenerationUnitImpl;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.LauncherStep;
import scriptor.generic.trace.TraceStep;

/**
 * Runs one generation (a scenario on a model) and keeps its results for the views.
 */
public class GenerationManager {

	/**
	 * Not final: generate replaces a launch configuration by the launchable it creates, so
	 * getLaunch changes after the first run.
	 */
	private ILaunchable launch;

	private final MiaResource model;

	private final EvaluationManager evaluationManager = new EvaluationManager();

	/**
	 * The same list through every run; getBuildResults hands it out live, and generate clears it.
	 */
	private final List<BuildResult> buildResults = new ArrayList<BuildResult>();

	/**
	 * May become null through setLogManager; getConsole then falls back to the null console.
	 */
	private LogManager logManager;

	private long generationStartTime;

	private Scriptor scriptor;

	private GenerationTrace trace;

	/**
	 * @param logManager where the generation's messages go.
	 */
	public GenerationManager(final ILaunchable launch, final MiaResource model, final LogManager logManager) {
		this.launch = launch;
		this.model = model;
		this.logManager = logManager;
	}

	/**
	 * @param scriptor the engine, whose log manager the generation's messages go to and whose
	 *        metrics report records the generation when asked.
	 */
	public GenerationManager(final ILaunchable launch, final MiaResource model, final Scriptor scriptor) {
		// The engine must not be null: its log manager is read before anything else.
		this(launch, model, scriptor.getLogManager());
		this.scriptor = scriptor;
	}

	/**
	 * @return the engine, <code>null</code> when the manager was made without it.
	 */
	public Scriptor getScriptor() {
		return scriptor;
	}

	/**
	 * @return the trace of the last run, whose root step is <code>null</code> when no trace was
	 *         asked; <code>null</code> before the first run.
	 */
	public GenerationTrace getTrace() {
		return trace;
	}

	public ILaunchable getLaunch() {
		return launch;
	}

	public MiaResource getModel() {
		return model;
	}

	public EvaluationManager getEvaluationManager() {
		return evaluationManager;
	}

	/**
	 * @param logManager the log manager of the next runs, <code>null</code> for none.
	 */
	public void setLogManager(final LogManager logManager) {
		this.logManager = logManager;
	}

	/**
	 * @return the console of the evaluation messages.
	 */
	public Console getConsole() {
		return logManager == null ? Console.NULL_CONSOLE : logManager.getEvaluationConsole();
	}

	/**
	 * @return when the last run started (milliseconds).
	 */
	public long getGenerationStartTime() {
		return generationStartTime;
	}

	public List<BuildResult> getBuildResults() {
		return buildResults;
	}

	/**
	 * @return the project of the scenario generated.
	 */
	public Project getProject() {
		// A unit knows its project; a scenario's comes through its package; anything else gives
		// null, and so does getMMScriptsManager.
		if (launch instanceof GenerationUnitImpl) {
			return ((GenerationUnitImpl) launch).getProject();
		}
		return launch instanceof IGenerationByScenario
				? ((IGenerationByScenario) launch).getScenario().getPackage().getProject()
				: null;
	}

	public scriptor.generic.kernel.MetamodelScriptsManager getMMScriptsManager() {
		return getProject() == null ? null : getProject().getMMScriptsContainer();
	}

	/**
	 * Runs the generation; the failures of single files go to the handler and the results. The
	 * steps are traced for a unit, and for a scenario that asks for traces (saved into the engine's
	 * trace file when its properties say so); the engine's metrics report records a scenario run
	 * that asks for metrics.
	 * @throws EvaluationException when the scenario itself cannot run.
	 */
	public void generate(final GenerationErrorHandler handler, final IProgressMonitor monitor) throws EvaluationException {
		// Taken first, so the metrics duration covers the run and the trace saving.
		generationStartTime = System.currentTimeMillis();
		// Results of the previous run are dropped before the new one starts.
		buildResults.clear();
		// A new trace for each run; its root step stays null unless a scenario configuration asks
		// for traces.
		trace = new GenerationTrace(this);
		List<CallsTracerAdapter> tracers = evaluationManager.getTracers();
		if (launch instanceof AbstractGenerationConfiguration) {
			// Read before launch is replaced, so the root step carries the configuration's name.
			String name = launch.getName();
			launch = ((AbstractGenerationConfiguration) launch).createLaunchable(model);
			if (launch instanceof GenerationByScenarioImpl && ((GenerationByScenarioImpl) launch).getGenerateTraces()) {
				trace.setRootStep(new LauncherStep(name));
			}
		}
		if (launch instanceof GenerationUnitImpl) {
			GenerationUnitImpl unit = (GenerationUnitImpl) launch;
			for (CallsTracerAdapter tracer : tracers) {
				tracer.generationUnitCalled(unit);
			}
			getConsole().submitRequest("Generating " + launch.getName() + " into " + launch.getGenerationDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
			// Platform charset, the same BuildResult.getContent reads files with.
			buildResults.addAll(unit.run(Charset.defaultCharset(), handler, tracers, trace));
			// Results learn their manager only after the whole run.
			for (BuildResult result : buildResults) {
				result.setManager(this);
			}
			for (CallsTracerAdapter tracer : tracers) {
				// The tracers get a copy, so changes they make do not touch buildResults.
				tracer.generationUnitApplied(unit, new ArrayList<GenerationResult>(buildResults), this);
			}
			if (monitor != null) {
				monitor.done();
			}
			// A unit ends here: no trace file and no metrics.
			return;
		}
		// Any other launchable fails before a tracer is told or a result kept.
		if (!(launch instanceof GenerationByScenarioImpl)) {
			throw new EvaluationException("cannot run " + launch.getName()); //$NON-NLS-1$
		}
		GenerationByScenarioImpl byScenario = (GenerationByScenarioImpl) launch;
		for (CallsTracerAdapter tracer : tracers) {
			tracer.generationByScenarioCalled(byScenario);
		}
		getConsole().submitRequest("Generating " + launch.getName() + " into " + launch.getGenerationDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
		buildResults.addAll(byScenario.run(Charset.defaultCharset(), handler, tracers, trace));
		for (BuildResult result : buildResults) {
			result.setManager(this);
		}
		// Saved only with an engine, a root step, the save property and a trace file all present.
		if (scriptor != null && trace.getRootStep() != null && scriptor.getProperties().getSaveTrace()
				&& scriptor.getProperties().getTraceFile() != null) {
			// The stream is closed on every path; a failed save is only reported on the console
			// and does not fail the generation.
			try (OutputStream out = new FileOutputStream(scriptor.getProperties().getTraceFile())) {
				scriptor.getResourceWriterFactory().createTraceWriter(this)
						.fileOut(Collections.<TraceStep> singletonList(trace.getRootStep()), out);
			} catch (IOException e) {
				getConsole().submitRequest("Cannot save the trace into " + scriptor.getProperties().getTraceFile() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (byScenario.getGenerateMetrics() && scriptor != null) {
			// Failures are results carrying an error, the rest successes: 10 results with 3 errors
			// record 7 and 3.
			int errors = 0;
			for (BuildResult result : buildResults) {
				errors += result.hasError() ? 1 : 0;
			}
			scriptor.getMetricsReportManager().record(launch.getName(), buildResults.size() - errors, errors,
					System.currentTimeMillis() - generationStartTime);
		}
		// Tracers are told last, after the trace is saved and the metrics recorded.
		for (CallsTracerAdapter tracer : tracers) {
			tracer.generationByScenarioApplied(byScenario, new ArrayList<GenerationResult>(buildResults), this);
		}
		// The monitor is optional; on an exception done is not called.
		if (monitor != null) {
			monitor.done();
		}
	}
}
