package com.mia.studio.generation.core.internal.openapi;

import com.mia.core.console.Console;
import com.mia.core.console.MultiConsole;
import com.mia.core.util.AbortedException;
import com.mia.gen.modules.Module;
import com.mia.gen.util.MetaobjectUtil;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.openapi.oem.EngineContext;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.GenerationEngine;
import com.mia.openapi.oem.GenerationFile;
import com.mia.openapi.oem.GenerationFileWriter;
import com.mia.openapi.oem.GenerationPreferences;
import com.mia.openapi.oem.GenerationResult;
import com.mia.openapi.oem.GenerationStep;
import com.mia.openapi.oem.LogManager;
import com.mia.openapi.oem.ModelMonitor;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.openapi.oem.Scenario;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.generation.IGenerationUnit;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.ProjectLoadingException;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.kernel.internal.GenerationUnitImpl;

/**
 * This implementation allows to control the generation engine through a few methods.
 */
public class GenerationEngineImpl implements GenerationEngine {

	/** Property that set if engine monitors are directly put in logs. */
	public static final String LOG_ON_MONITORS = "mia.debug.logOnMonitors";

	private static final String ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT = "Error in retrieving Mia-Studio artefact file content : could not access ";

	/** The Scriptor instance. */
	private Scriptor scriptorInstance;

	/** True if the connection has been closed. */
	private boolean isConnectionClosed;

	/** True if the Scriptor instance have to be closed at shutdown. */
	private boolean closeScriptorOnExit;

	/** Last loaded project. */
	private ProjectImpl lastLoadedProject;

	/** The last model loaded. */
	private MiaResource lastUsedModel;

	/** The log manager. */
	private LogManagerImpl logManager;

	/** The generation preferences. */
	private GenerationPreferencesImpl preferences;

	/** The metamodels. */
	private MetamodelDefinition[] metaModels;

	/** The global engine context. */
	private EngineContext globalContext;

	/** The last external resource wrapped in a MIAResource. */
	private MiaResource lastWrappedExternalResource;
	
	/** True if engine monitors are directly put in logs. */
	private final boolean logOnMonitors;

	/**
	 * Constructor of GenerationEngineImpl.
	 * 
	 * @param commandLine
	 *            allows to define parameters in command line
	 * @throws EngineException
	 *             if something goes wrong while the engine construction
	 */
	public GenerationEngineImpl(final CommandLine commandLine) throws EngineException {
		super();

		// Every checked failure raised while building the engine is rethrown as an
		// EngineException, so callers deal with a single exception type for construction.
		try {
			closeScriptorOnExit = false;
			// The Scriptor must exist before any other field is built, because the preferences,
			// the global context and the metamodel list are all read from it.
			scriptorInstance = initializeScriptor(commandLine);
			logOnMonitors = commandLine.getBooleanProperty(LOG_ON_MONITORS);

			// The null check runs after initializeScriptor has already written the field, so an
			// engine that fails here leaves no other state behind.
			if (scriptorInstance == null) {
				throw new EngineException("Could not initialize generation engine instance (Scriptor instance is null)");
			}

			// A ProjectImpl is always created, so lastLoadedProject is never null after
			// construction and hasProject always answers true until something clears it.
			lastLoadedProject = new ProjectImpl(this);
			preferences = new GenerationPreferencesImpl(scriptorInstance.getProperties());

			logManager = new LogManagerImpl(this);

			globalContext = new EngineContextImpl(scriptorInstance.getGlobalContext());

			// The collection is read twice, once to size the array and once to fill it. toArray
			// only reuses the array if the size has not changed in between.
			metaModels = new MetamodelDefinition[getScriptor().getMetaModelRepository().getMetamodels().size()];
			metaModels = getScriptor().getMetaModelRepository().getMetamodels().toArray(metaModels);
		} catch (CoreException e) {
			throw new EngineException(e.toString(), e);
		} catch (IOException e) {
			throw new EngineException(e.toString(), e);
		} catch (CommandLineException e) {
			throw new EngineException(e.toString(), e);
		}

	}

	/**
	 * Initialize the scriptor instance.
	 * 
	 * @param commandLine
	 *            allows to define parameters in command line
	 * @return the initialized Scriptor
	 * 
	 * @throws CoreException
	 *             exception thrown by Eclipse
	 * @throws IOException
	 *             I/O generation
	 * @throws CommandLineException
	 *             command line exception
	 */
	private Scriptor initializeScriptor(final CommandLine commandLine) throws CoreException, IOException, CommandLineException {
		// Initialize scriptor with parameter
		commandLine.setProperty("engine", "true");
		// The factory receives the command line after "engine" has been set to "true", so the new
		// Scriptor sees that property.
		scriptorInstance = IScriptorFactory.INSTANCE.newScriptor(commandLine);
		return scriptorInstance;
	}

	/**
	 * Gets the version.
	 * 
	 * @return a String that contains the GenerationEngine version
	 */
	public String getVersion() {
		// The version is taken from the generation preferences and not from the Scriptor, so it
		// can still be read after shutdown.
		return preferences.getMIAGenerationRelease();
	}

	/**
	 * Gets the scriptor.
	 * 
	 * @return the scriptor
	 */
	protected Scriptor getScriptor() {
		return scriptorInstance;
	}

	/**
	 * Checks if is evaluation mode.
	 * 
	 * @return true, if is evaluation mode
	 */
	public boolean isEvaluationMode() {
		return false;
	}

	/**
	 * Gets the license error.
	 * 
	 * @return the license error
	 */
	public String getLicenseError() {
		String result = "";

		// isEvaluationMode always returns false, so this method always returns an empty string.
		if (isEvaluationMode()) {
			result = scriptorInstance.getConnection().getConnectionError();
		}

		return result;
	}

	/**
	 * Check shutdown engine.
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	private void checkShutdownEngine() throws EngineException {
		// A null Scriptor means shutdown has run. Every public operation that checks this refuses
		// to work from then on.
		if (scriptorInstance == null) {
			throw new EngineException("The engine has been shutdown");
		}
		if (isConnectionClosed) {
			throw new EngineException("The license has been lost and the engine has been shutdown");
		}
	}

	/**
	 * Check shutdown runtime.
	 * 
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	private void checkShutdownRuntime() throws RuntimeException {
		if (scriptorInstance == null) {
			throw new RuntimeException("The engine has been shutdown");
		}
		if (isConnectionClosed) {
			throw new RuntimeException("The license has been lost and the engine has been shutdown");
		}
	}

	/**
	 * Gets the log manager.
	 * 
	 * @return the log manager
	 */
	public LogManager getLogManager() {
		// This is the unchecked twin of checkShutdownEngine, used by getters whose signatures
		// cannot declare EngineException.
		checkShutdownRuntime();

		return logManager;
	}

	/**
	 * Gets the preferences.
	 * 
	 * @return the preferences
	 */
	public GenerationPreferences getPreferences() {
		checkShutdownRuntime();

		return preferences;
	}

	/**
	 * Gets the global context.
	 * 
	 * @return the global context
	 */
	public EngineContext getGlobalContext() {
		checkShutdownRuntime();

		return globalContext;
	}

	/**
	 * Gets the project.
	 * 
	 * @return the project
	 */
	public Project getProject() {
		checkShutdownRuntime();

		return lastLoadedProject;
	}

	/**
	 * Checks for project.
	 * 
	 * @return true, if successful
	 */
	public boolean hasProject() {
		checkShutdownRuntime();

		if (lastLoadedProject != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the project.
	 * 
	 * @param projectLocation
	 *            the project location
	 * @param managerInstance
	 *            the manager instance
	 * @return the project
	 * @throws EngineException
	 *             engine exception
	 */
	public Project loadProject(final String projectLocation, final ProjectMonitor managerInstance) throws EngineException {
		checkShutdownEngine();

		return loadProject0(projectLocation, managerInstance);
	}

	/**
	 * Gets the project.
	 * 
	 * @param projectLocation
	 *            the project location
	 * @param managerInstance
	 *            the manager instance
	 * @return the project
	 * @throws EngineException
	 *             engine exception
	 */
	protected Project loadProject0(final String projectLocation, final ProjectMonitor managerInstance) throws EngineException {
		ProjectMonitorAdapter handler = new ProjectMonitorAdapter(managerInstance);

		// The location must name either an installed bundle or a workspace project. Anything else
		// is rejected before the project manager is called.
		if (Platform.getBundle(projectLocation) == null && !IProjectUtils.isWorskpaceProject(projectLocation)) {
			StringBuilder msg = new StringBuilder(ERROR_IN_RETRIEVING_MIA_STUDIO_ARTEFACT);
			msg.append(projectLocation);
			msg.append(" bundle "); //$NON-NLS-1$
			throw new EngineException(msg.toString());
		}

		// The loaded project replaces the one inside the existing ProjectImpl wrapper, so
		// references handed out earlier see the new project.
		try {
			lastLoadedProject.setProject(getScriptor().getProjectManager().loadProject(projectLocation, handler));
		} catch (AbortedException e) {
			ProjectLoadingException loadingError = handler.getLoadingError();

			if (loadingError != null) {
				throw new EngineException(loadingError.getMessage(), e);
			}
		} catch (Exception e) {
			throw new EngineException(e.toString(), e);
		}

		// getProject re-checks shutdown, so a shutdown during loading surfaces as a
		// RuntimeException.
		return getProject();
	}

	/**
	 * Gets the model.
	 * 
	 * @return the model
	 */
	public MiaResource getModel() {
		checkShutdownRuntime();

		return lastUsedModel;
	}

	/**
	 * Checks for model.
	 * 
	 * @return true, if successful
	 */
	public boolean hasModel() {
		checkShutdownRuntime();

		if (lastUsedModel != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Load model.
	 * 
	 * @param resourceFactory
	 *            the resource factory
	 * @param modelFile
	 *            the model file
	 * @param managerInstance
	 *            the manager instance
	 * @return the mia resource
	 * @throws EngineException
	 *             engine exception
	 */
	@Deprecated
	public MiaResource loadModel(final MiaResourceFactory resourceFactory, final File modelFile,
			final ModelMonitor managerInstance) throws EngineException {
		URI uri = URI.createFileURI(modelFile.getAbsolutePath());
		return loadModel(resourceFactory, uri, managerInstance);
	}

	/**
	 * Load model.
	 * 
	 * @param resourceFactory
	 *            the resource factory
	 * @param uri
	 *            the uri
	 * @param managerInstance
	 *            the manager instance
	 * @return the mia resource
	 * @throws EngineException
	 *             engine exception
	 */
	@Deprecated
	public MiaResource loadModel(final MiaResourceFactory resourceFactory, final URI uri, final ModelMonitor managerInstance)
			throws EngineException {
		checkShutdownEngine();

		MiaResource result;

		// While loading, the resource set's console forwards to the monitor. The finally block
		// always puts the null console back, so later loads are not reported to a stale monitor.
		if (managerInstance != null) {
			getScriptor().getMiaResourceSet().setConsole(new ConsoleAdapter(managerInstance));
			// With a null uri the task label falls back to the factory name. If both are null this
			// line throws.
			managerInstance.startTask("Loading " + (uri != null ? uri.toString() : resourceFactory.getName()));
		}
		try {
			// The edition check comes first, so a connector not covered by the current
			// distribution fails before any model is read.
			getScriptor().getEdition().checkRequiredDistributionForConnector(resourceFactory);
			result = getScriptor().getMiaResourceSet().loadModel(resourceFactory, uri, VisibilityKind.PUBLIC, null);
			lastUsedModel = result;
		} catch (ConnectorException e) {
			throw new EngineException(e.toString(), e);
		} finally {
			getScriptor().getMiaResourceSet().setConsole(Console.NULL_CONSOLE);
			if (managerInstance != null) {
				managerInstance.endTask();
			}
		}

		return result;
	}

	/**
	 * Check the compatibility between steps (scenarios or filetemplates) and model objects.
	 * 
	 * @param steps
	 *            List of PackageElement: scenarios or file templates.
	 * @param objects
	 *            List of EOjects
	 * @param generationManager
	 *            the generation manager
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	private static void checkCompatibility(final List<PackageElement> steps, final List<EObject> objects,
			GenerationManager generationManager) throws EngineException {
		// Both sides are reduced to a single common metaobject. The object side must equal the
		// step side or be one of its subtypes, otherwise generation is refused.
		Set<MetaObjectFacade> elementMetas = new HashSet<MetaObjectFacade>();
		for (PackageElement element : steps) {
			elementMetas.add(element.getMetaObjectFacade());
		}
		Set<MetaObjectFacade> objectMetas = new HashSet<MetaObjectFacade>();
		for (EObject object : objects) {
			// The extended EClass is used instead of eClass() so that project-level metamodel
			// extensions take part in the comparison.
			EClass extendedEclass = generationManager.getProject().getExtendedEClass(object);
			objectMetas.add(generationManager.getMMScriptsManager().getMetaObjectFacade(extendedEclass));
		}

		MetaObjectFacade commonElementMeta = MetaobjectUtil.getCommonMetaobject(elementMetas);
		MetaObjectFacade commonObjectMeta = MetaobjectUtil.getCommonMetaobject(objectMetas);

		if (!commonObjectMeta.equals(commonElementMeta) && !commonObjectMeta.getAllSuperTypes().contains(commonElementMeta)) {
			throw new EngineException("The metaobject for the model elements (" + commonObjectMeta.getMetaObjectUnambiguousName()
					+ ") is incompatible with the metaobject for object elements ("
					+ commonElementMeta.getMetaObjectUnambiguousName() + ")");
		}
	}

	/**
	 * Gets the package elements.
	 * 
	 * @param steps
	 *            List of GenerationStep: scenario-impl or fileTemplate-impl.
	 * 
	 * @return List of PackageElement
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	private static List<PackageElement> getPackageElements(final Collection<GenerationStep> steps) throws EngineException {

		List<PackageElement> elements = new LinkedList<PackageElement>();

		// Steps that are neither ScenarioImpl nor FileTemplateImpl are skipped silently. If
		// nothing is left, an exception is thrown rather than running an empty generation.
		for (GenerationStep step : steps) {
			if (step instanceof ScenarioImpl) {
				elements.add(((ScenarioImpl) step).getScenario());
			} else if (step instanceof FileTemplateImpl) {
				elements.add(((FileTemplateImpl) step).getFileTemplate());
			}
		}

		if (elements.isEmpty()) {
			throw new EngineException("There must be at least one generation step.");
		}

		return elements;
	}

	/**
	 * Generate using a set of generation step and a set of model elements (eObjects).
	 * 
	 * @param stepList
	 *            the step list
	 * @param elementList
	 *            the element list
	 * @return the generation result
	 * @throws EngineException
	 *             engine exception
	 */
	public GenerationResult generate(final java.util.List<GenerationStep> stepList, final java.util.List<EObject> elementList)
			throws EngineException {
		return generate(stepList, elementList, null);
	}

	/**
	 * Generate using a set of generation step and a set of model elements (eObjects), setting a monitor for feedback.
	 * 
	 * @param stepList
	 *            the step list
	 * @param elementList
	 *            the element list
	 * @param managerInstance
	 *            the manager instance
	 * @return the generation result
	 * @throws EngineException
	 *             engine exception
	 */
	public GenerationResult generate(final java.util.List<GenerationStep> stepList, final java.util.List<EObject> elementList,
			final EvaluationMonitor managerInstance) throws EngineException {

		// The order is edition permission, then advanced permission, then shutdown state, so a
		// permission error is reported even on a shutdown engine.
		checkAPIPermission();
		checkAdvancedAPIPermission();
		checkShutdownEngine();

		List<PackageElement> elements = getPackageElements(stepList);
		// This throws when the list is empty or the elements come from different resources, so the
		// model used below is the resource of the first element.
		Resource userModel = checkModelObjects(elementList);

		GenerationResultImpl generationResult = new GenerationResultImpl(stepList);
		EvaluationMonitorAdapter monitorAdapter = adaptMonitor(managerInstance);
		GenerationErrorHandler generationHandler = GenerationErrorHandler.NULL_HANDLER;
		Console generationConsole = getScriptor().getLogManager().getEvaluationConsole();
		GenerationManager generationManager = null;

		try {

			// The Scriptor project is taken from the first step only. All steps are assumed to
			// belong to that project's metamodel.
			scriptor.generic.kernel.Project project = elements.get(0).getPackage().getProject();
			MiaResource model = getScriptorMiaResource(project.getMetamodelDefinition(), userModel);
			IGenerationUnit unit = GenerationUnitImpl.createFromPackageElements(project, elements);

			// The unit receives a read-only view of the caller's list. Later changes the caller
			// makes to the list still show through.
			unit.setObjects(Collections.unmodifiableList(elementList));

			generationManager = IGenerationManagerFactory.INSTANCE.createInstance(scriptorInstance, unit, model);

			checkCompatibility(elements, elementList, generationManager);

			// With a monitor, evaluation output goes both to the existing console and to the
			// monitor. The finally block restores the original console.
			if (managerInstance != null) {
				getScriptor().getLogManager().setEvaluationConsole(
						new MultiConsole(new Console[] { generationConsole, new ConsoleAdapter(managerInstance, isLogOnMonitors()) }));

				generationManager.getEvaluationManager().addTracer(monitorAdapter);
				generationHandler = monitorAdapter;
			}

			generationManager.generate(generationHandler, new NullProgressMonitor());
			// The cache is only cleared on success. After an exception the wrapped resource stays
			// recorded until the next getScriptorMiaResource call resets it.
			clearExternalModelCacheInfos();

		} catch (AbortedException e) {
			if (managerInstance != null) {
				managerInstance.setCancelled(true);
			}

			return generationResult;
		} catch (Exception e) {
			throw new EngineException(e.toString(), e);
		} finally {
			getScriptor().getLogManager().setEvaluationConsole(generationConsole);

			if (managerInstance != null) {
				if (generationManager != null) {
					generationManager.getEvaluationManager().removeTracer(monitorAdapter);
				}
			}

			// Files are collected even when generation failed, as long as the manager was created.
			// On an exception they are lost, because only the rethrow escapes.
			if (generationManager != null) {
				List<GenerationFile> files = retrieveBuildFileResults(generationManager);
				generationResult.setFiles(files);
			}
		}

		return generationResult;
	}

	/**
	 * Retrieve build file results.
	 * 
	 * @param generationManager
	 *            the generation manager
	 * 
	 * @return the list
	 */
	protected static List<GenerationFile> retrieveBuildFileResults(GenerationManager generationManager) {
		List<GenerationFile> files = new ArrayList<GenerationFile>();

		for (BuildResult buildResult : generationManager.getBuildResults()) {
			// Every build result is assumed to be a BuildFileScriptResult. Any other type makes
			// this cast throw ClassCastException.
			BuildFileScriptResult result = (BuildFileScriptResult) buildResult;

			// Results with errors are left out, so the returned list only ever holds error-free
			// files. GenerationFile.hasError is therefore false for them.
			if (result != null && !result.hasError()) {
				files.add(new GenerationFileImpl(result));
			}
		}

		return files;
	}

	/**
	 * Gets the file writer.
	 * 
	 * @return the file writer
	 */
	public GenerationFileWriter getFileWriter() {
		return scriptorInstance.getGenerationFileWriter();
	}

	/**
	 * Sets the file writer.
	 * 
	 * @param fileWriter
	 *            the new file writer
	 */
	public void setFileWriter(final GenerationFileWriter fileWriter) {
		scriptorInstance.setGenerationFileWriter(fileWriter);
	}

	/**
	 * Shuts the engine down, closing the Scriptor instance if required.
	 */
	public void shutdown() {
		// Calling shutdown a second time does nothing. The Scriptor is only closed if
		// closeScriptorOnExit was set, and the constructor sets it to false.
		if (scriptorInstance == null) {
			return;
		}

		if (closeScriptorOnExit) {
			getScriptor().close();
		}

		scriptorInstance = null;
	}

	@Override
	protected void finalize() throws Throwable {
		// As a last resort the engine is shut down when it is garbage collected. The timing
		// depends on the JVM and may never happen.
		shutdown();
		super.finalize();
	}

	/**
	 * Use analysis module.
	 * 
	 * @return true, if successful
	 */
	public boolean useAnalysisModule() {
		checkShutdownRuntime();

		return scriptorInstance.useModule(Module.analysis);
	}

	/**
	 * Gets the default meta model.
	 * 
	 * @return the default meta model
	 */
	public MetamodelDefinition getMetaModel() {
		MetamodelDefinition result = null;

		if (lastLoadedProject != null) {
			// Only the first metamodel of the project is returned. If the project has none, this
			// line throws ArrayIndexOutOfBoundsException.
			result = lastLoadedProject.getMetaModels()[0];
		}

		return result;
	}

	/**
	 * Gets a meta model by name.
	 * 
	 * @param metaModelName
	 *            the meta model name
	 * @return the meta model
	 */
	public MetamodelDefinition getMetaModel(final String metaModelName) {
		return getScriptor().getMetaModelRepository().getMetamodel(metaModelName);
	}

	/**
	 * Gets the meta models.
	 * 
	 * @return the meta models
	 */
	public MetamodelDefinition[] getMetaModels() {
		return metaModels;
	}

	/**
	 * Generate using a scenario.
	 * 
	 * @param inModel
	 *            the user model
	 * @param generationStep
	 *            the scenario
	 * @return the generation result
	 * @throws EngineException
	 *             engine exception
	 */
	public GenerationResult generate(final Resource inModel, final Scenario generationStep) throws EngineException {
		return generate(inModel, generationStep, null);
	}

	/**
	 * Generate using a scenario, setting a monitor for feedback.
	 * 
	 * @param userModel
	 *            the user model
	 * @param generationStep
	 *            the scenario
	 * @param managerInstance
	 *            the manager instance
	 * @return the generation result
	 * @throws EngineException
	 *             engine exception
	 */
	public GenerationResult generate(final Resource userModel, final Scenario generationStep,
			final EvaluationMonitor managerInstance) throws EngineException {

		checkAPIPermission();
		checkAdvancedAPIPermission();
		checkShutdownEngine();

		GenerationResultImpl generationResult = new GenerationResultImpl(generationStep);
		GenerationErrorHandler generationHandler = GenerationErrorHandler.NULL_HANDLER;
		EvaluationMonitorAdapter monitorAdapter = adaptMonitor(managerInstance);
		Console generationConsole = getScriptor().getLogManager().getEvaluationConsole();
		GenerationManager generationManager = null;

		try {

			// The step must be a ScenarioImpl. Any other Scenario implementation makes this cast
			// throw, and the exception is wrapped as an EngineException.
			scriptor.generic.kernel.Project project = ((ScenarioImpl) generationStep).getScenario().getPackage().getProject();
			MiaResource model = getScriptorMiaResource(project.getMetamodelDefinition(), userModel);
			GenerationByScenarioImpl unit = new GenerationByScenarioImpl(((ScenarioImpl) generationStep).getScenario(), model);

			// These flags come from getPreferences, which re-checks shutdown. The list-based
			// generate does not set them on its unit.
			unit.setGenerateTraces(getPreferences().getGenerateTrace());
			unit.setGenerateMetrics(getPreferences().getGenerateMetrics());
			unit.setWatchDeletedTags(getPreferences().getWatchUserCode());
			unit.setApplyOnSubElements(getPreferences().getScenarioAppliedOnSubtypeElements());
			unit.setEmptyGenerationDirectory(getPreferences().getEmptyGenerationDirectory());

			generationManager = IGenerationManagerFactory.INSTANCE.createInstance(scriptorInstance, unit, model);

			if (managerInstance != null) {
				getScriptor().getLogManager().setEvaluationConsole(
						new MultiConsole(new Console[] { generationConsole, new ConsoleAdapter(managerInstance, isLogOnMonitors()) }));

				generationManager.getEvaluationManager().addTracer(monitorAdapter);
				generationHandler = monitorAdapter;
			}

			generationManager.generate(generationHandler, new NullProgressMonitor());
			clearExternalModelCacheInfos();

		} catch (AbortedException e) {
			if (managerInstance != null) {
				managerInstance.setCancelled(true);
			}

			return generationResult;
		} catch (Exception e) {
			throw new EngineException(e.toString(), e);
		} finally {
			getScriptor().getLogManager().setEvaluationConsole(generationConsole);

			if (managerInstance != null) {
				if (generationManager != null) {
					generationManager.getEvaluationManager().removeTracer(monitorAdapter);
				}
			}

			if (generationManager != null) {
				List<GenerationFile> files = retrieveBuildFileResults(generationManager);
				generationResult.setFiles(files);
			}
		}

		return generationResult;
	}

	/**
	 * Adapt the evaluation monitor to adapt the Mia-environment-monitor into the right engine format.
	 * 
	 * @param managerInstance
	 *            the environment-monitor
	 * 
	 * @return the generation (forwarder) environment-monitor
	 */
	protected EvaluationMonitorAdapter adaptMonitor(final EvaluationMonitor managerInstance) {
		EvaluationMonitorAdapter result = null;
		if (managerInstance != null) {
			// A null monitor gives a null adapter. Callers only use the adapter inside branches
			// guarded by managerInstance != null.
			result = new EvaluationMonitorAdapter(getPreferences(), managerInstance, null);
		}

		return result;
	}

	/**
	 * 
	 * Check the model elements: does these elements have the same model container?
	 * 
	 * @param elements
	 *            the model elements
	 * 
	 * @return the model container for the list of model elements
	 * 
	 * @throws EngineException
	 *             if the list is empty or the elements belong to different containers
	 */
	private static Resource checkModelObjects(Collection<EObject> elements) throws EngineException {
		Resource userModel = null;

		if (elements.isEmpty()) {
			throw new EngineException("There must be at least one model element"); //$NON-NLS-1$
		} else {
			// An element that is not in any resource gives null here. Then every element must also
			// have a null resource, and the null is later rejected by getScriptorMiaResource.
			userModel = elements.iterator().next().eResource();

			for (EObject element : elements) {
				// Resources are compared by identity, not by equals, so two distinct resources for
				// the same URI count as different containers.
				if (userModel != element.eResource()) {
					throw new EngineException("Elements must belong to the same Resource container"); //$NON-NLS-1$
				}
			}
		}

		return userModel;
	}

	/**
	 * Check advanced API permission.
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	private void checkAdvancedAPIPermission() throws EngineException {
		if (!getScriptor().getEdition().canUseEngineAPIForAdvancedModelUse()) {
			throw new EngineException("The Java GenerationEngine service called is not available with current edition."); //$NON-NLS-1$
		}
	}

	/**
	 * Check API permission.
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	private void checkAPIPermission() throws EngineException {
		if (!getScriptor().getEdition().canUseEngineAPI()) {
			throw new EngineException("The Java GenerationEngine API is not available with current edition."); //$NON-NLS-1$
		}
	}

	/**
	 * Gets the scriptor mia resource.
	 * 
	 * @param meta
	 *            the meta
	 * @param userModel
	 *            the user model
	 * 
	 * @return the scriptor mia resource
	 * 
	 * @throws EngineException
	 *             the engine exception
	 */
	@SuppressWarnings("deprecation")
	private MiaResource getScriptorMiaResource(MetamodelDefinition meta, final Resource userModel) throws EngineException {
		MiaResource result = null;

		// This is reset on every call, so only a resource wrapped during the current generation is
		// cleared afterwards. A reused wrapper keeps its caches.
		lastWrappedExternalResource = null;

		if (userModel == null) {
			throw new EngineException("No model has been provided"); //$NON-NLS-1$
		}
		if (userModel instanceof MiaResource) {
			result = (MiaResource) userModel;
		} else {

			boolean alreadyWrapped = false;

			// Each model is assumed to be a MiaResourceImpl. The loop keeps going after a match,
			// so the last wrapper found wins.
			for (MiaResource miaResource : getScriptor().getMiaResourceSet().getModels()) {
				if (((MiaResourceImpl) miaResource).getDecoratedResource() == userModel) {
					alreadyWrapped = true;
					result = miaResource;
				}
			}

			if (!alreadyWrapped) {
				// addModelFromResource is only reached with a resource that belongs to a resource
				// set. A detached resource is put into a new ResourceSetImpl first.
				if (userModel.getResourceSet() == null) {
					ResourceSet resourceSet = new ResourceSetImpl();
					resourceSet.getResources().add(userModel);
				}

				result = getScriptor().getMiaResourceSet().addModelFromResource(meta, userModel, VisibilityKind.PUBLIC);

				// This is remembered only when a wrapper was created here, so the caches cleared
				// after generation are only those of newly wrapped external models.
				lastWrappedExternalResource = result;
			}
		}

		return result;
	}

	/**
	 * Clear external model cache infos.
	 */
	private void clearExternalModelCacheInfos() {
		if (lastWrappedExternalResource != null) {
			((MiaResourceImpl) lastWrappedExternalResource).clearInstancesCaches();
			lastWrappedExternalResource = null;
		}
	}

	/**
	 * Sets the generation directory.
	 * 
	 * @param generationDirectory
	 *            the new generation directory
	 */
	public void setGenerationDirectory(final File generationDirectory) {
		getPreferences().setGenerationDirectory(generationDirectory);
	}

	/**
	 * Removes all models from the MIA-resource set.
	 */
	public void clearModels() {
		getScriptor().getMiaResourceSet().removeAllModels();
	}
	
	/**
	 * If true, engine monitors are directly put in logs.
	 * 
	 * @return If true, engine monitors are directly put in logs
	 */
	public boolean isLogOnMonitors() {
		return logOnMonitors;
	}

}
