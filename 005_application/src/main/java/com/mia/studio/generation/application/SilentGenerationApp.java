/*
 * Runs model generation as a batch job with no user interface. The Equinox start callback takes
 * the platform's application arguments, parses them into a command line marked silent, and drives
 * one pass. That pass builds the engine and checks that the edition allows command-line use. It
 * then sets up metrics, loads the named generation project and resolves the requested scenarios.
 * For each model path it loads the model and runs every scenario on it, and at the end it saves
 * metrics. All helpers share the engine held in a field, so initScriptor must run first and stop
 * closes it. Every outcome becomes an exit code: 0 when all steps succeed and 1 on any failure.
 */
package com.mia.studio.generation.application;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.gen.modules.Module;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.application.internal.CommandLineGenerationHandler;
import com.mia.studio.generation.application.internal.CommandLineProjectLoadingHandler;
import com.mia.studio.generation.application.internal.ProjectCommandLine;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorProperties;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.internal.BasicProfilesManager;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;

/**
 * This class constitutes the entry point to the Mia-Generation
 * 'no GUI' generation application ; it is called through the <br>
 * eclipse command line, with the following parameters:<br>
 *<br>
 *-application com.mia.studio.generation.application.silent<br>
 *<br>
 */
public class SilentGenerationApp implements IApplication {

	/** Type conversion constants. */
	private static final int MILLISECONDS = 1000;
	/**
	 * Set by initScriptor and null before it runs. getConsole and every helper that reads the
	 * engine's properties, edition or resource set need it to be set.
	 */
	private Scriptor scriptor;

	public static final String APPLICATION_ID = "com.mia.studio.generation.application.silent";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		int returnCode = runBatchDeveloper(Platform.getApplicationArgs());
		// A nonzero result ends the JVM at once with that code, so the launcher sees the failure
		// status. On success the platform's normal exit value is returned.
		if (returnCode != 0) {
			System.exit(returnCode);
		}
		return EXIT_OK;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// The check covers a stop that arrives before initScriptor created the engine or after the
		// engine factory returned null.
		if (scriptor != null) {
			scriptor.close();
		}
	}

	/**
	 * The run method constitutes the entry point to the Mia-Generation plug-in.
	 * @param args : command line arguments
	 * @return the exit code, 0 on success
	 */
	public int runBatchDeveloper(String[] args) throws CommandLineException {
		ProjectCommandLine commandLine = new ProjectCommandLine(args);
		// The silent flag is set on the parsed command line before the run, whatever arguments
		// were given.
		commandLine.setProperty("silent", "true");
		return runBatchDeveloper(commandLine);
	}

	/**
	 * Initializes the {@link Scriptor} used by this action, to ensure correct
	 * command line excution.
	 * @throws CoreException
	 * @throws IOException
	 */
	private void initScriptor(ProjectCommandLine commandLine) throws CommandLineException, CoreException, IOException {
		// The factory builds the engine from the command line. A null result is logged and turned
		// into a CommandLineException, which makes the run end with exit code 1.
		scriptor = IScriptorFactory.INSTANCE.newScriptor(commandLine);
		if (scriptor == null) {
			MiaStudioLogger.logError("Unable to initialize Mia-Studio engine", Activator.getDefault());
			throw new CommandLineException(commandLine, "Unable to initialize Mia-Studio engine");
		}
		String generateTrace = commandLine.getProperty("mia.trace.generateTrace");
		// Traces are turned off in the engine properties unless the property was given. When it
		// was given, its boolean value is applied to each scenario's launch in runModelGeneration.
		if (generateTrace == null) {
			scriptor.getProperties().setGenerateTrace(false);
		}
	}

	/**
	 * Returns the default output console
	 * @return the default output console
	 */
	private Console getConsole() {
		// Valid only once initScriptor has succeeded, because it dereferences the engine field.
		return scriptor.getLogManager().getOutConsole();
	}

	private int runBatchDeveloper(ProjectCommandLine commandLine) {
		// Starts at 0 and only ever changes to 1 or to a nonzero generation status. A later
		// success therefore never hides an earlier failure.
		int exitCode = 0;
		try {
			initScriptor(commandLine);
			File logFiles = scriptor.getDirectories().getLog();
			System.out.println("[BATCH] log files are written in workspace folder " + logFiles);
			System.out.println("[BATCH] use -data or -mia.user.directory for setting another folder.");
			// The edition check runs after the engine is built but before any batch message or
			// project loading. An edition without command-line rights ends the run with code 1.
			checkBatchPermission(commandLine);
			Date start = null;
			getConsole().submitRequest("[BATCH] Start of batch generations ...");
			getConsole().submitRequest("[BATCH] [" + commandLine + "]");
			getConsole().submitRequest("");
			// Initialize metrics information
			initializeMetrics(commandLine);
			// The timer starts after metrics setup, so the printed time covers only project
			// loading. Integer division gives whole seconds: for example, 2750 ms prints as 2.
			start = new Date();
			getConsole().submitRequest("[BATCH] Start loading project \"" + commandLine.getProjectBundleSymbolicName() + "\"...");
			// This handler collects loading problems. If it recorded any error, no scenario or
			// model is processed and the run fails.
			CommandLineProjectLoadingHandler handler = new CommandLineProjectLoadingHandler(getConsole());
			String bundleSymbolicName = commandLine.getProjectBundleSymbolicName();
			Project project = scriptor.getProjectManager().loadProject(bundleSymbolicName, handler);
			getConsole().submitRequest(
					"[BATCH] End loading project (" + ((System.currentTimeMillis() - start.getTime()) / MILLISECONDS) + "\").");
			getConsole().submitRequest("");
			if (handler.getFirstError() == null) {
				checkProfiles(project);
				// Scenario names the project does not know are reported and skipped. The run fails
				// only when none of them resolve.
				List<Scenario> scenarios = getScenarios(commandLine, project);
				if (scenarios.isEmpty()) {
					throw new CommandLineException(commandLine,
							"No valid scenario has been found : Nothing can be generated without at least one scenario");
				}
				// With no model paths, scenarios are still resolved but nothing is generated, and
				// the run can still succeed.
				if (!commandLine.getModelUris().isEmpty()) {
					for (String modelUriPath : commandLine.getModelUris()) {
						MiaResource model = null;
						// Without a reader format name, the model is read through EMF against the
						// project's metamodel definition. With a name, the matching factory of
						// that metamodel reads it, and that factory is looked up again for every
						// model.
						if (commandLine.getModelReaderFactoryName() == null) {
							model = loadModel(modelUriPath, project.getMetamodelDefinition());
						} else {
							MiaResourceFactory readerFactory = getResourceFactory(commandLine, project);
							model = loadModel(modelUriPath, readerFactory);
						}
						// Every model is generated even after an earlier one failed, and the exit
						// code keeps the last nonzero status.
						int exit = runModelGeneration(scenarios, model);
						if (exit != 0) {
							exitCode = exit;
						}
						((MiaResourceImpl) model).clearInstancesCaches();
					}
				}
				// Runs once after all models are done, and only writes a report when
				// initializeMetrics turned metrics on.
				saveMetrics(commandLine);
			} else {
				// The loading handler has already reported its errors, so only the failing code is
				// set here.
				exitCode = 1;
			}
			getConsole().submitRequest("[BATCH] End of batch generations.");
			if (exitCode != 0) {
				getConsole().submitRequest("[BATCH] Batch generations FAILED (see err.log)");
			} else {
				getConsole().submitRequest("[BATCH] Batch generations SUCCEEDED");
			}
		} catch (AbortedException e) {
			// An aborted run counts as a failure, and nothing more is printed here.
			exitCode = 1;
		} catch (Exception e) {
			// A failure in initScriptor reaches this point with a null scriptor, so the error is
			// then printed to standard error.
			if (scriptor != null) {
				getConsole().submitRequest(e.toString());
			} else {
				System.err.println(e.toString());
			}
			exitCode = 1;
		}
		return exitCode;
	}

	/**
	 * Throws when the current edition forbids command-line generation, and the caller turns this
	 * into exit code 1.
	 */
	private void checkBatchPermission(ProjectCommandLine commandLine) throws CommandLineException {
		if (!scriptor.getEdition().canUseCommandLine()) {
			throw new CommandLineException(commandLine, "[BATCH] The generation command line is not available with current edition.");
		}
	}

	/**
	 * Keeps the order the names were given in. A repeated name adds the same scenario again, so it
	 * runs again on each model.
	 */
	private List<Scenario> getScenarios(ProjectCommandLine commandLine, Project project) {
		List<Scenario> scenarios = new ArrayList<Scenario>();
		for (String scenarioName : commandLine.getScenarioNames()) {
			Scenario aScenario = project.getScenario(scenarioName);
			if (aScenario == null) {
				getConsole().submitRequest(
						"The following scenario is not found in generation project : " + scenarioName);
			} else {
				scenarios.add(aScenario);
			}
		}
		return scenarios;
	}

	/**
	 * Profile conflicts are only reported, and they change neither the flow nor the exit code. An
	 * empty message means there is no conflict.
	 */
	private void checkProfiles(Project project) {
		BasicProfilesManager basicProfilesManager = project.getBasicProfilesManager();
		String errors = basicProfilesManager.getConflictsMessage();
		if (errors.length() > 0) {
			getConsole().submitRequest("The following profile elements are in conflicts : ");
			getConsole().submitRequest(errors);
		}
	}

	private void saveMetrics(ProjectCommandLine commandLine) {
		// Save metrics information
		if (scriptor.getProperties().getGenerateMetrics()) {
			getConsole().submitRequest("[BATCH] Start saving metrics \"" + commandLine.getMetricsReportSaveFile() + "\"...");
			scriptor.getMetricsReportManager().save(commandLine.getMetricsReportSaveFile());
			getConsole().submitRequest("[BATCH] End saving metrics.");
			getConsole().submitRequest("");
		}
	}

	/**
	 * The format name is first passed to getFactory and, if no factory is found, to
	 * getFactoryByName. If both fail, the CommandLineException names the format and the metamodel.
	 */
	private static MiaResourceFactory getResourceFactory(ProjectCommandLine commandLine, Project project) throws CommandLineException {
		MiaResourceFactory readerFactory;
		try {
			readerFactory = project.getMetamodelDefinition().getFactory(commandLine.getModelReaderFactoryName());
		} catch (NoSuchFactoryException e) {
			try {
				readerFactory = project.getMetamodelDefinition().getFactoryByName(commandLine.getModelReaderFactoryName());
			} catch (NoSuchFactoryException e1) {
				throw new CommandLineException(commandLine, "Unknown model format \"" + commandLine.getModelReaderFactoryName()
						+ "\" for metamodel " + project.getMetamodelDefinition().getName());
			}
		}
		return readerFactory;
	}

	/**
	 * Metrics need both the command-line request and an edition that allows them, and every other
	 * case turns them off. When they are on, the analysis module is enabled and the report path is
	 * set to the absolute save file. Automatic saving is turned off, which leaves writing the
	 * report to saveMetrics at the end of the run.
	 */
	private void initializeMetrics(ProjectCommandLine commandLine) {
		if (commandLine.getUseMetrics()) {
			if (scriptor.getEdition().canUseMetrics()) {
				scriptor.getProperties().setUseModule(Module.analysis, true);
				scriptor.getProperties().setGenerateMetrics(true);
				scriptor.getProperties().setSaveMetrics(false);
				scriptor.getProperties().setMetricsFile(commandLine.getMetricsReportSaveFile().getAbsolutePath());
			} else {
				getConsole().submitRequest("[BATCH] This edition of Mia-Generation does not allow generating metrics.");
				getConsole().submitRequest("");
				scriptor.getProperties().setGenerateMetrics(false);
			}
		} else {
			scriptor.getProperties().setGenerateMetrics(false);
		}
	}

	/**
	 * Loads a model from command line attribute. Given string must be an URI. It is translated into a File if a
	 * file is found with the given URI.
	 * @param modelUriPath : a URI string
	 * @param readerFactory : the {@link MiaResourceFactory} used to read the model
	 * @return the loaded {@link MiaResource}
	 * @throws ConnectorException 
	 */
	private MiaResource loadModel(String modelUriPath, MiaResourceFactory readerFactory) throws ConnectorException {
		// A path that names an existing file is loaded as that File. Anything else is treated as a
		// URI and normalized by createURI.
		File modelFile = new File(modelUriPath);
		URI modelUri = null;
		MiaResource model = null;
		Date start = new Date();
		getConsole().submitRequest(
				"[BATCH] Start loading model \"" + modelUriPath + "\" with Mia format \"" + readerFactory.getName() + "\"...");
		// Check the model format will be available for current edition
		scriptor.getEdition().checkRequiredDistributionForConnector(readerFactory);

		// The edition check above throws before any loading if the format is not available in this
		// distribution.
		if (modelFile.exists()) {
			model = scriptor.getMiaResourceSet().loadModel(readerFactory, modelFile);
		} else {
			modelUri = createURI(modelUriPath);
			model = scriptor.getMiaResourceSet().loadModel(readerFactory, modelUri, VisibilityKind.PUBLIC, null);
		}
		getConsole().submitRequest(
				"[BATCH] End loading model (" + ((System.currentTimeMillis() - start.getTime()) / MILLISECONDS) + "\").");
		getConsole().submitRequest("");
		return model;
	}

	/**
	 * For example, where the separator is a backslash, C:\models\a.xmi becomes C:/models/a.xmi
	 * before it is parsed. Where the separator is a slash, the string is passed on unchanged.
	 */
	private static URI createURI(String modelUriPath) {
		String validURI = null;
		// On Linux OS, file separator is '/' so keep it
		if (File.separatorChar != '/') {
			// On Windows OS, file separator is '\' so replace by '/'
			validURI = modelUriPath.replace('\\', '/');
		} else {
			validURI = modelUriPath;
		}
		return URI.createURI(validURI);
	}

	/**
	 * Use the metamodel definition to load the model raw file.
	 * @param modelUriPath : a URI string or file path
	 * @param relatedMetamodel : a registered metamodel
	 * @return a {@link MiaResource}
	 * @throws IOException
	 */
	private MiaResource loadModel(String modelUriPath, MetamodelDefinition relatedMetamodel) throws IOException {
		// The model is read into a fresh EMF resource set that is separate from the engine's own.
		// The loaded resource is then added to the engine's resource set under the project
		// metamodel. A read failure throws IOException, which ends the whole run with code 1.
		URI modelURI = createURI(modelUriPath);
		MiaResource model = null;
		Date start = new Date();
		getConsole().submitRequest("[BATCH] Start loading model \"" + modelUriPath + "\"...");
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource rawModel = resourceSet.createResource(modelURI);
		rawModel.load(Collections.EMPTY_MAP);
		model = scriptor.getMiaResourceSet().addModelFromResource(relatedMetamodel, rawModel, VisibilityKind.PUBLIC);
		
		getConsole().submitRequest(
				"[BATCH] End loading model (" + ((System.currentTimeMillis() - start.getTime()) / MILLISECONDS) + "\").");
		getConsole().submitRequest("");
		return model;
	}

	/**
	 * Runs the scenarios in list order on one model, and a failed scenario does not stop the next
	 * one. Returns 1 if any scenario's handler recorded an error, and 0 otherwise. An
	 * EvaluationException skips the remaining scenarios and reaches the run's general catch.
	 */
	private int runModelGeneration(List<Scenario> scenarios, MiaResource model) throws EvaluationException {
		int status = 0;
		for (Scenario scenario : scenarios) {
			Date start = new Date();
			getConsole().submitRequest("[BATCH] Start generation \"" + scenario.getName() + "\" on \"" + model.getURI() + "\"...");
			// Sets generation with scenario parameters
			GenerationByScenarioImpl generationByScenarioConf = new GenerationByScenarioImpl(scenario, model);
			// Configure generation information
			if (scriptor.getCommandLine().getProperty("mia.trace.generateTrace") != null) {
				// Only an explicitly given trace property sets traces on the launch. Otherwise the
				// launch keeps its own default.
				boolean generateTraces = scriptor.getCommandLine().getBooleanProperty("mia.trace.generateTrace");
				generationByScenarioConf.setGenerateTraces(generateTraces);
			}
			// Engine properties, including the metrics flag chosen in initializeMetrics, are
			// copied into the launch before the manager is built from it.
			configureLaunchProperties(generationByScenarioConf, scriptor.getProperties());
			GenerationManager generationManager = IGenerationManagerFactory.INSTANCE.createInstance(scriptor, generationByScenarioConf,
					model);
			// A new handler is created for each scenario, so its first error reflects only this
			// generation.
			CommandLineGenerationHandler handler = new CommandLineGenerationHandler(getConsole());
			generationManager.generate(handler, new NullProgressMonitor());
			Date stop = new Date();
			// Elapsed time is in whole seconds, for example 1999 ms prints as 1.
			getConsole().submitRequest("[BATCH] End generation (" + ((stop.getTime() - start.getTime()) / MILLISECONDS) + "\").");
			if (handler.getFirstError() != null) {
				status = 1;
				getConsole().submitRequest("[BATCH] Generation FAILED");
			} else {
				getConsole().submitRequest("[BATCH] Generation SUCCEEDED");
			}
			getConsole().submitRequest("");
		}
		return status;
	}

	/**
	 * Configures the generation launch properties (generation session parameters) with the given
	 * <code>ScriptorProperties</code>.
	 * @param launch : The generation launch to configure
	 * @param properties : the properties to copy into the launch
	 */
	private static void configureLaunchProperties(GenerationByScenarioImpl launch, ScriptorProperties properties) {
		launch.setApplyOnSubElements(properties.isScenarioAppliedOnSubtypeElements());
		launch.setClearContextBefore(properties.getClearContextBeforeGenerating());
		launch.setClearContextAfter(properties.getClearContextAfterGenerating());
		launch.setExportUnusedScripts(properties.getExportUnusedScripts());
		launch.setExportUsedScripts(properties.getExportUsedScripts());
		// The unused-scripts file is set only when a filename is configured. Otherwise the launch
		// keeps whatever file it already had.
		if (properties.getExportUnusedScriptsFilename() != null) {
			launch.setUnusedScriptsFile(new File(properties.getExportUnusedScriptsFilename()));
		}
		if (properties.getExportUnusedScriptsFilename() != null) {
			launch.setUnusedScriptsFile(new File(properties.getExportUnusedScriptsFilename()));
		}
		launch.setGenerateAllFilesBeforeWriting(properties.getGenerateAllBeforeWriting());
		launch.setOverwriteFilesOnlyWhenModified(properties.getOverwriteFilesWhenModified());
		launch.setWatchDeletedTags(properties.getWatchDeletedTags());
		// Passes the metrics decision from initializeMetrics on to each launch.
		launch.setGenerateMetrics(properties.getGenerateMetrics());
		launch.setEmptyGenerationDirectory(properties.getEmptyGenerationDirectory());
	}
}
