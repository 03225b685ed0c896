package scriptor.generic.generation;

import com.mia.core.console.Console;
import com.mia.core.log.LogManager;
import com.mia.resource.MiaResource;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.EvaluationManager;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.kernel.internal.GenerationUnitImpl;

/**
 * Runs one generation (a scenario on a model) and keeps its results for the views.
 */
public class GenerationManager {

	private ILaunchable launch;

	private final MiaResource model;

	private final EvaluationManager evaluationManager = new EvaluationManager();

	private final List<BuildResult> buildResults = new ArrayList<BuildResult>();

	private LogManager logManager;

	private long generationStartTime;

	/**
	 * @param logManager where the generation's messages go.
	 */
	public GenerationManager(final ILaunchable launch, final MiaResource model, final LogManager logManager) {
		this.launch = launch;
		this.model = model;
		this.logManager = logManager;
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
	 * Runs the generation; the failures of single files go to the handler and the results.
	 * @throws EvaluationException when the scenario itself cannot run.
	 */
	public void generate(final GenerationErrorHandler handler, final IProgressMonitor monitor) throws EvaluationException {
		generationStartTime = System.currentTimeMillis();
		buildResults.clear();
		List<CallsTracerAdapter> tracers = evaluationManager.getTracers();
		if (launch instanceof AbstractGenerationConfiguration) {
			launch = ((AbstractGenerationConfiguration) launch).createLaunchable(model);
		}
		if (launch instanceof GenerationUnitImpl) {
			GenerationUnitImpl unit = (GenerationUnitImpl) launch;
			for (CallsTracerAdapter tracer : tracers) {
				tracer.generationUnitCalled(unit);
			}
			getConsole().submitRequest("Generating " + launch.getName() + " into " + launch.getGenerationDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
			buildResults.addAll(unit.run(Charset.defaultCharset(), handler, tracers));
			for (CallsTracerAdapter tracer : tracers) {
				tracer.generationUnitApplied(unit, new ArrayList<GenerationResult>(buildResults), this);
			}
			if (monitor != null) {
				monitor.done();
			}
			return;
		}
		if (!(launch instanceof GenerationByScenarioImpl)) {
			throw new EvaluationException("cannot run " + launch.getName()); //$NON-NLS-1$
		}
		GenerationByScenarioImpl byScenario = (GenerationByScenarioImpl) launch;
		for (CallsTracerAdapter tracer : tracers) {
			tracer.generationByScenarioCalled(byScenario);
		}
		getConsole().submitRequest("Generating " + launch.getName() + " into " + launch.getGenerationDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
		buildResults.addAll(byScenario.run(Charset.defaultCharset(), handler, tracers));
		for (CallsTracerAdapter tracer : tracers) {
			tracer.generationByScenarioApplied(byScenario, new ArrayList<GenerationResult>(buildResults), this);
		}
		if (monitor != null) {
			monitor.done();
		}
	}
}
