/*
 * Runs one scenario on a model and returns a result per file. `run` loads the project's packages
 * into a `TemplateEvaluator` and wraps it in a `FileGenerator` that writes under the generation
 * directory. It then passes the instances of the scenario's applicable type to a `Run`. `Run`
 * walks the scenario's steps recursively: a nested scenario call re-enters `Run.scenario`, and a
 * file template step calls `file` once per matching object. `Run` keeps one results map for the
 * whole run and notifies tracers around each scenario and each file write. `Run` is
 * package-visible, so the unit generation drives files and scenarios through the same code.
 */
package scriptor.generic.kernel.internal;

import com.mia.core.util.AbortedException;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.SystemLineSeparator;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GeneratedCode;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.UserCode;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.TraceStep;

/**
 * The generation of a scenario on a model: the scenario runs on the instances of its applicable
 * type (of that type only, or of its sub-types too), each file template step writing one file per
 * object of its type under the generation directory.
 */
public class GenerationByScenarioImpl implements IGenerationByScenario {

	private final Scenario scenario;

	private final MiaResource model;

	private File generationDirectory;

	private boolean generateTraces;
	private boolean generateMetrics;
	private boolean watchDeletedTags;
	/**
	 * Defaults to true, so sub-type instances are included unless a caller turns this off.
	 */
	private boolean applyOnSubElements = true;
	private boolean emptyGenerationDirectory;
	private boolean clearContextBefore;
	private boolean clearContextAfter;
	private boolean exportUsedScripts;
	private boolean exportUnusedScripts;
	private File unusedScriptsFile;
	private boolean generateAllFilesBeforeWriting;
	private boolean overwriteFilesOnlyWhenModified;
	private SystemLineSeparator lineSeparator;

	public GenerationByScenarioImpl(final Scenario scenario, final MiaResource model) {
		this.scenario = scenario;
		this.model = model;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public MiaResource getModel() {
		return model;
	}

	public String getName() {
		return scenario.getName();
	}

	/**
	 * @return the directory the files are written under (the working directory when not set).
	 */
	public File getGenerationDirectory() {
		// A relative `File`, so files land under the process's working directory when no directory
		// was set.
		return generationDirectory == null ? new File(".") : generationDirectory; //$NON-NLS-1$
	}

	public void setGenerationDirectory(final File generationDirectory) {
		this.generationDirectory = generationDirectory;
	}

	/**
	 * Runs the scenario.
	 * @param trace the trace the steps are recorded in when traces are asked, or <code>null</code>.
	 * @return the results, one per file written or failed, in order.
	 * @throws EvaluationException when a step calls nothing or the scenario's objects cannot be found.
	 * @throws AbortedException when the handler aborts the generation.
	 */
	public List<BuildResult> run(final Charset encoding, final GenerationErrorHandler handler,
			final List<CallsTracerAdapter> tracers, final GenerationTrace trace) throws EvaluationException {
		// The list order becomes the lookup priority in `TemplateEvaluator.findAction`, where the
		// first package with a matching action wins.
		List<Package> projectPackages = scenario.getPackage().getProject().getListPackages(true);
		List<BasicPackage> packages = new ArrayList<BasicPackage>();
		for (Package pkg : projectPackages) {
			packages.add(pkg.getBasicPackage());
		}
		// The directory is emptied before the applicable type is checked, so a run that throws at
		// that check has still emptied it.
		if (emptyGenerationDirectory) {
			empty(getGenerationDirectory());
		}
		TemplateEvaluator evaluator = new TemplateEvaluator(packages);
		// Compiled services are loaded through the metamodel bundle's class loader, so their code
		// can use the metamodel's classes.
		evaluator.setClassLoader(TemplateEvaluator.getClassLoader(scenario.getPackage().getMetamodelDefinition()));
		FileGenerator generator = new FileGenerator(evaluator, getGenerationDirectory(), encoding);
		// These generator options must be set here, before any file is generated; a null separator
		// is passed on as is.
		generator.setOverwriteOnlyWhenModified(overwriteFilesOnlyWhenModified);
		generator.setLineSeparator(lineSeparator);
		Run run = new Run(generator, handler, tracers);
		// A missing applicable type and an applicable type without a meta-object both end in the
		// exception below.
		EClass type = scenario.getApplicableType() == null ? null : scenario.getApplicableType().getMetaObject();
		if (type == null) {
			throw new EvaluationException("scenario " + scenario.getName() + " has no applicable type in the metamodel"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<EObject> instances = instances(type);
		// Steps are recorded only when a trace is given and traces are asked for.
		// `evaluator.trace` opens the trace's root step if it already has one.
		if (trace != null && generateTraces) {
			evaluator.trace(trace, projectPackages);
		}
		// `endTrace` in `finally` closes every step still open (the root and any left open by an
		// exception) and detaches the trace. With nothing open it only clears the trace.
		try {
			run.scenario(scenario, instances);
		} finally {
			evaluator.endTrace();
		}
		// The `LinkedHashMap` keeps first-insertion order. A file written twice stays at its first
		// position but holds its latest result.
		return new ArrayList<BuildResult>(run.results.values());
	}

	/**
	 * The model is queried by type name. When `applyOnSubElements` is false, only objects whose
	 * meta-class is that exact `EClass` are kept.
	 */
	private List<EObject> instances(final EClass type) throws EvaluationException {
		List<EObject> result = new ArrayList<EObject>();
		try {
			for (EObject object : model.getAllInstancesOfType(type.getName())) {
				if (applyOnSubElements || object.eClass() == type) {
					result.add(object);
				}
			}
		} catch (NoSuchMetaObjectException e) {
			// An unknown type name becomes an `EvaluationException` that keeps the original as its
			// cause.
			throw new EvaluationException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Depth-first: each child is emptied before it is deleted, since a non-empty directory cannot
	 * be deleted. The folder itself is kept. `listFiles` returns null for a plain file, which
	 * stops the recursion.
	 */
	private static void empty(final File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				empty(child);
				child.delete();
			}
		}
	}

	/** One run: the file generator, the handler, the tracers, and the results by file. */
	static final class Run {
		private final FileGenerator generator;
		private final GenerationErrorHandler handler;
		private final List<CallsTracerAdapter> tracers;
		/**
		 * Keyed by the written file's absolute path, or by `qualifiedName@size` for a failure.
		 * Because a failure always adds an entry, and the size never shrinks, two failures of one
		 * template get distinct keys.
		 */
		final Map<String, BuildResult> results = new LinkedHashMap<String, BuildResult>();

		Run(final FileGenerator generator, final GenerationErrorHandler handler, final List<CallsTracerAdapter> tracers) {
			this.generator = generator;
			this.handler = handler;
			this.tracers = tracers;
		}

		/**
		 * Tracers hear `scenarioCalled` before the steps and `scenarioApplied` only after they
		 * succeed. On failure the trace step is closed with the error, then the error is rethrown.
		 */
		void scenario(final Scenario scenario, final List<EObject> objects) throws EvaluationException {
			for (CallsTracerAdapter tracer : tracers) {
				tracer.scenarioCalled(scenario, objects);
			}
			TemplateEvaluator evaluator = generator.getEvaluator();
			// Read once, so the step opened here is the one closed below even if the evaluator's
			// tracing state changes while the steps run.
			boolean traced = evaluator.isTracing();
			if (traced) {
				evaluator.open(new ScenarioStep(scenario, objects));
			}
			try {
				steps(scenario, objects);
			} catch (EvaluationException | RuntimeException e) {
				if (traced) {
					evaluator.close(null, e);
				}
				throw e;
			}
			if (traced) {
				evaluator.close(null, null);
			}
			for (CallsTracerAdapter tracer : tracers) {
				tracer.scenarioApplied(scenario);
			}
		}

		private void steps(final Scenario scenario, final List<EObject> objects) throws EvaluationException {
			if (scenario.getService() != null) {
				throw new EvaluationException("service " + scenario.getService().getName() + " of scenario " //$NON-NLS-1$ //$NON-NLS-2$
						+ scenario.getName() + " is not compiled"); //$NON-NLS-1$
			}
			// Steps run in order. The first step that calls nothing throws and stops the remaining
			// steps.
			for (GenerationStepCall step : scenario.getGenerationSteps()) {
				if (step.getCalledElement() == null || step.getApplicableType() == null) {
					throw new EvaluationException("step " + step.getBasicStep().getName() + " of scenario " //$NON-NLS-1$ //$NON-NLS-2$
							+ scenario.getName() + " calls nothing on " + step.getBasicStep().getApplicableType()); //$NON-NLS-1$
				}
				// Filtering uses `isInstance`, so sub-types of a step's type always match here
				// whatever `applyOnSubElements` says. With a scenario on A, a step on B (a
				// sub-type of A) gets only the B objects among the A instances.
				List<EObject> targets = new ArrayList<EObject>();
				for (EObject object : objects) {
					if (step.getApplicableType().getMetaObject().isInstance(object)) {
						targets.add(object);
					}
				}
				// A nested scenario gets only the filtered objects. Every other step is treated as
				// a file template call.
				if (step instanceof ScenarioCall) {
					scenario(((ScenarioCall) step).getCalledScenario(), targets);
				} else {
					for (EObject target : targets) {
						file(((FileTemplateCall) step).getCalledAction(), target);
					}
				}
			}
		}

		/**
		 * Checked before each file, so an abort stops the run at the next file. The handler is
		 * told, then an `AbortedException` leaves the run.
		 */
		void file(final FileTemplate template, final EObject object) {
			if (handler.isGenerationAborted()) {
				handler.generationCanceled(template, object, null);
				throw new AbortedException("Generation canceled"); //$NON-NLS-1$
			}
			for (CallsTracerAdapter tracer : tracers) {
				tracer.buildResultCalled(template, object);
			}
			File file = null;
			try {
				file = generator.generate(template.getBasicAction(), object);
				// When the generator returns no file, nothing is recorded and no write callbacks
				// are made.
				if (file == null) {
					return;
				}
				// If the same path was written earlier in this run, the earlier result is marked
				// `generatedAgain`. The new result then replaces it under that key.
				BuildResult previous = results.get(file.getAbsolutePath());
				if (previous instanceof BuildFileScriptResult) {
					((BuildFileScriptResult) previous).generatedAgain();
				}
				// The file name, previous and written content, and lost user code are the
				// generator's state from the `generate` call above. They must be read before the
				// next generation.
				BuildFileScriptResult result = new BuildFileScriptResult(generator.getFileName(), object);
				result.setAction(template);
				result.setFile(file);
				result.setPreviousContent(generator.getPreviousContent());
				result.setOutput(generator.getWrittenContent());
				result.getMissingCodePortions().addAll(generator.getLostUserCode());
				portions(result, generator.getPreviousContent(), generator.getWrittenContent());
				for (CallsTracerAdapter tracer : tracers) {
					tracer.buildResultWriteCalled(result);
				}
				results.put(file.getAbsolutePath(), result);
				traced(template, object, result);
				for (CallsTracerAdapter tracer : tracers) {
					tracer.buildResultWriteApplied(result);
				}
			} catch (EvaluationException | IOException | RuntimeException e) {
				if (e instanceof AbortedException) {
					throw (AbortedException) e;
				}
				BuildFileScriptResult result = new BuildFileScriptResult(template.getName(), object);
				result.setAction(template);
				result.setError(e);
				results.put(template.getQualifiedName() + '@' + results.size(), result);
				traced(template, object, result);
				handler.generationFailed(template, object, file, e);
			}
		}

		/**
		 * Gives a file result to the trace step of the file template that produced it.
		 */
		private void traced(final FileTemplate template, final EObject object, final BuildResult result) {
			// The step the evaluator opened for this template is the last sub-step of the current
			// step. It is matched by action and object identity and must not hold a result yet, so
			// a result never overwrites another's.
			TraceStep step = generator.getEvaluator().getLastStep();
			if (step instanceof ScriptStep && ((ScriptStep) step).getAction().getBasicAction() == template.getBasicAction()
					&& ((ScriptStep) step).getObject() == object && step.getBuildResultStep() == null) {
				step.setBuildResult(result);
			}
		}

		/**
		 * Splits a written file into generated code and the user code between the tags of its
		 * regions.
		 */
		private void portions(final BuildFileScriptResult result, final String previous, final String written) {
			// Regions are matched in order, and each search starts at the cursor. For `A<b>x</b>C`
			// with tags `<b>` and `</b>`: begin is 1, bodyStart 4, end 5. That gives generated
			// code `A<b>` at 0, user code 4..5, and a tail `</b>C` at 5.
			int cursor = 0;
			for (TemplateEvaluator.Region region : generator.getEvaluator().getRegions()) {
				int begin = written.indexOf(region.beginTag, cursor);
				int end = begin < 0 ? -1 : written.indexOf(region.endTag, begin + region.beginTag.length());
				// A region whose begin tag is empty (it would match at the cursor) or whose tags
				// are not found in order is skipped, and the cursor stays put.
				if (end < 0 || region.beginTag.length() == 0) {
					continue;
				}
				int bodyStart = begin + region.beginTag.length();
				generated(result, previous, written.substring(cursor, bodyStart), cursor);
				result.addCodePortion(new UserCode(result, bodyStart, end, region.beginTag, region.endTag,
						previous != null && UserCodeMerger.body(previous, region) != null));
				cursor = end;
			}
			generated(result, previous, written.substring(cursor), cursor);
		}

		private static void generated(final BuildFileScriptResult result, final String previous, final String content,
				final int start) {
			// Empty slices add nothing. The last argument is null without previous content, the
			// slice when the previous content contains it verbatim, and "" otherwise.
			if (content.length() > 0) {
				result.addCodePortion(new GeneratedCode(result, start, content,
						previous == null ? null : previous.contains(content) ? content : ""));
			}
		}
	}

	public void setGenerateTraces(final boolean generateTraces) {
		this.generateTraces = generateTraces;
	}

	public boolean getGenerateTraces() {
		return generateTraces;
	}

	public void setGenerateMetrics(final boolean generateMetrics) {
		this.generateMetrics = generateMetrics;
	}

	public boolean getGenerateMetrics() {
		return generateMetrics;
	}

	public void setWatchDeletedTags(final boolean watchDeletedTags) {
		this.watchDeletedTags = watchDeletedTags;
	}

	public boolean getWatchDeletedTags() {
		return watchDeletedTags;
	}

	/**
	 * @param applyOnSubElements whether the scenario runs on the instances of the sub-types of its
	 *        applicable type too.
	 */
	public void setApplyOnSubElements(final boolean applyOnSubElements) {
		this.applyOnSubElements = applyOnSubElements;
	}

	/**
	 * @param emptyGenerationDirectory whether the generation directory is emptied first.
	 */
	public void setEmptyGenerationDirectory(final boolean emptyGenerationDirectory) {
		this.emptyGenerationDirectory = emptyGenerationDirectory;
	}

	public void setClearContextBefore(final boolean clearContextBefore) {
		this.clearContextBefore = clearContextBefore;
	}

	public boolean getClearContextBefore() {
		return clearContextBefore;
	}

	public void setClearContextAfter(final boolean clearContextAfter) {
		this.clearContextAfter = clearContextAfter;
	}

	public boolean getClearContextAfter() {
		return clearContextAfter;
	}

	public void setExportUsedScripts(final boolean exportUsedScripts) {
		this.exportUsedScripts = exportUsedScripts;
	}

	public void setExportUnusedScripts(final boolean exportUnusedScripts) {
		this.exportUnusedScripts = exportUnusedScripts;
	}

	public void setUnusedScriptsFile(final File unusedScriptsFile) {
		this.unusedScriptsFile = unusedScriptsFile;
	}

	public void setGenerateAllFilesBeforeWriting(final boolean generateAllFilesBeforeWriting) {
		this.generateAllFilesBeforeWriting = generateAllFilesBeforeWriting;
	}

	public void setOverwriteFilesOnlyWhenModified(final boolean overwriteFilesOnlyWhenModified) {
		this.overwriteFilesOnlyWhenModified = overwriteFilesOnlyWhenModified;
	}

	/**
	 * @param lineSeparator the separator the lines of the files written end with, <code>null</code>
	 *        to keep those of the templates.
	 */
	public void setLineSeparator(final SystemLineSeparator lineSeparator) {
		this.lineSeparator = lineSeparator;
	}
}
