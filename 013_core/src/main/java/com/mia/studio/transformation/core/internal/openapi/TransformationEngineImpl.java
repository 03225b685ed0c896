/*
 * Implements the public transformation engine on top of one scriptor instance, created at
 * construction together with a project wrapper and a log manager. Project loading, model loading
 * and saving, and transformation runs all go through the scriptor's managers. Each of these routes
 * output to a caller's monitor when one is given and resets the console to a null console in a
 * finally block. Most public calls first check that shutdown has not cleared the scriptor and that
 * the connection is not flagged closed. Per-scenario queries filter the loaded project's model
 * declarations by direction.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.core.console.Console;
import com.mia.core.console.MultiConsole;
import com.mia.core.util.AbortedException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.openapi.oem.EngineContext;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.LogManager;
import com.mia.openapi.oem.ModelMonitor;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.openapi.oem.TransformationContext;
import com.mia.openapi.oem.TransformationEngine;
import com.mia.openapi.oem.TransformationParameter;
import com.mia.resource.ConnectorAbortedException;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.URI;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.IEvaluationContextData;
import scriptor.trans.rules.IEvaluationContextDataExtension;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ProjectLoadingHandler;

public class TransformationEngineImpl implements TransformationEngine {

	/**
	 * Name of the command-line boolean property read once in the constructor to decide whether
	 * monitor consoles also log.
	 */
	public static final String LOG_ON_MONITORS = "mia.debug.logOnMonitors";

	/** The scriptor instance **/
	private Scriptor aScriptor;
	/** the project implementation **/
	private ProjectImpl project;
	/** The log manager **/
	private LogManagerImpl logManager;

	/** Tells if the engine runs in evaluation mode **/
	private final boolean evalMode;
	/**
	 * Set true only after scriptor, project and log manager all exist; checkShutdownEngine
	 * initializes again while it is false.
	 */
	private boolean isEngineInitialized;
	/**
	 * Set through setConnectionClosed; once true, every guarded call throws even though the
	 * scriptor is still present.
	 */
	private boolean isConnectionClosed;

	private final CommandLine commandLine;

	/** Set to true to have log when using engine with monitors **/
	private final boolean logOnMonitors;

	/** True if the active engine should close the scriptor upon exit. **/
	private boolean closeScriptorOnExit;

	/**
	 * Constructor
	 * 
	 * @throws EngineException
	 */
	public TransformationEngineImpl(CommandLine commandLine, String activationCode) throws EngineException {
		// The activation code is optional. When given, it must split on '=' into exactly two
		// non-empty tokens. "a=b" passes; "a=b=c" gives three tokens and throws; "=b" gives one
		// token, because StringTokenizer skips the empty token, and throws.
		if (activationCode != null) {
			StringTokenizer elements = new StringTokenizer(activationCode, "=");
			if (elements.countTokens() != 2) {
				throw new EngineException("Wrong number of parameters in activation code = '" + activationCode + "'");
			}
		}
		// The command line is first dereferenced here, so a null command line fails with
		// NullPointerException before any scriptor is made.
		this.logOnMonitors = commandLine.getBooleanProperty(LOG_ON_MONITORS);
		this.isEngineInitialized = false;
		this.commandLine = commandLine;
		// Evaluation mode is fixed off, so getLicenseError takes its empty-string branch.
		this.evalMode = false;
		initializeTransformationEngine();
	}

	/**
	 * Initialization of the engine. We create the scriptor, the project and
	 * the log manager.
	 */
	private void initializeTransformationEngine() throws EngineException {
		// Marks the command line as an engine run before it is handed to the scriptor factory.
		this.commandLine.setProperty("engine", "true");
		this.closeScriptorOnExit = true;
		try {
			// Any failure from the factory, checked or not, is rethrown as EngineException with
			// the original message and cause.
			this.aScriptor = IScriptorFactory.INSTANCE.newScriptor(this.commandLine);
		} catch (Exception ex) {
			throw new EngineException(ex.getMessage(), ex);
		}

		// Instanciate projet
		this.project = new ProjectImpl(this);
		// Instanciate LogManager
		this.logManager = new LogManagerImpl(this);
		// Set last, so a partial initialization never counts as done.
		this.isEngineInitialized = true;
	}

	/** @see TransformationEngine#getVersion() **/
	public String getVersion() {
		return this.aScriptor.getProperties().getScriptorRelease();
	}

	/** @see TransformationEngine#getInstallDirectory() **/
	public File getInstallDirectory() {
		return getScriptor().getDirectories().getScriptorDirectory();
	}

	/** @return the scriptor instance **/
	public Scriptor getScriptor() {
		return this.aScriptor;
	}

	/**
	 * @see TransformationEngine#isEvaluationMode()
	 * @deprecated No more evaluation mode.
	 **/
	@Deprecated
	public boolean isEvaluationMode() {
		return this.evalMode;
	}

	/** @see TransformationEngine#getLicenseError() **/
	public String getLicenseError() {
		String error;
		// evalMode is always false, so this returns the empty string without touching the
		// connection.
		if (isEvaluationMode()) {
			error = this.aScriptor.getConnection().getConnectionError();
		} else {
			error = "";
		}

		return error;
	}

	/**
	 * Initializes the engine if needed, then checks if the scriptor instance
	 * has not been shut down. Throws an engine exception otherwise.
	 */
	private void checkShutdownEngine() throws EngineException {
		// Lazy initialization comes before the shutdown checks. After shutdown the flag stays
		// true, so the scriptor is not rebuilt and the null check below throws instead.
		if (!this.isEngineInitialized) {
			initializeTransformationEngine();
		}
		if (this.aScriptor == null) {
			throw new EngineException("The engine has been shutdown");
		}
		if (this.isConnectionClosed) {
			throw new EngineException("The license has been lost and the engine has been shutdown");
		}
	}

	/**
	 * Checks if the scriptor instance has not been shut down. Throws a
	 * runtime exception otherwise.
	 */
	private void checkShutdownRuntime() throws RuntimeException {
		// Same checks as checkShutdownEngine without the initialization step, for getters that do
		// not declare EngineException.
		if (this.aScriptor == null) {
			throw new RuntimeException("The engine has been shutdown");
		}
		if (this.isConnectionClosed) {
			throw new RuntimeException("The license has been lost and the engine has been shutdown");
		}
	}

	/** @see TransformationEngine#getLogManager() **/
	public LogManager getLogManager() {
		checkShutdownRuntime();
		return this.logManager;
	}

	/** @see TransformationEngine#getGlobalContext() **/
	public EngineContext getGlobalContext() {
		checkShutdownRuntime();
		// A new wrapper is made on each call around the loaded project's global context.
		return new EngineContextImpl(this.project.getEvaluationContextData().getGlobalContext());
	}

	/**
	 * Return the project object
	 **/
	@Deprecated
	public Project getProject() {
		checkShutdownRuntime();
		// A removed project is reported as null rather than returned.
		return this.project.isRemoved() ? null : this.project;
	}

	/**
	 * @see TransformationEngine#getFactoriesInForScenarioNamed(java.lang.String)
	 **/
	public List getFactoriesInForScenarioNamed(String scenarioName) {
		checkShutdownRuntime();

		// Stays empty when no project is loaded. Otherwise it collects the factories of the
		// metamodel of each in or in-out declaration. Duplicates are appended when two
		// declarations share a metamodel, and IDs with no registered metamodel are skipped.
		List factories = new ArrayList();
		if (hasProject()) {
			// getProject cannot return null here because hasProject has just confirmed the project
			// is not removed.
			Iterator<ModelDeclaration> i = ((ScenarioImpl) getProject().getScenario(scenarioName)).getScenario().getAllModelDeclarations()
					.iterator();
			while (i.hasNext()) {
				ModelDeclaration modelDecl = i.next();

				if (modelDecl.getDirection().isIn() || modelDecl.getDirection().isInOut()) {
					MetamodelDefinition mmd = getMetaModelByID(modelDecl.getMetaModelID());
					if (mmd != null) {
						factories.addAll(mmd.getFactories());
					}
				}
			}

			return factories;
		} else {
			return factories;
		}

	}

	/**
	 * @see TransformationEngine#getFactoriesOutForScenarioNamed(java.lang.String)
	 **/
	public List getFactoriesOutForScenarioNamed(String scenarioName) {
		checkShutdownRuntime();

		// Same walk as the input lookup but keeps out or in-out declarations, so an in-out
		// declaration adds to both lists.
		List factories = new ArrayList();
		if (hasProject()) {
			Iterator<ModelDeclaration> i = ((ScenarioImpl) getProject().getScenario(scenarioName)).getScenario().getAllModelDeclarations()
					.iterator();
			while (i.hasNext()) {
				ModelDeclaration modelDecl = i.next();

				if (modelDecl.getDirection().isOut() || modelDecl.getDirection().isInOut()) {
					MetamodelDefinition mmd = getMetaModelByID(modelDecl.getMetaModelID());
					if (mmd != null) {
						factories.addAll(mmd.getFactories());
					}
				}
			}

			return factories;
		} else {
			return factories;
		}
	}

	/**
	 * @see TransformationEngine#getInputMetaModelIDsForScenarioNamed(java.lang.String)
	 **/
	public List<String> getInputMetaModelIDsForScenarioNamed(String scenarioName) {
		checkShutdownRuntime();

		// Returns raw metamodel IDs in declaration order without resolving them, so unregistered
		// IDs and repeats both stay in the list.
		List<String> factoryIDs = new ArrayList<String>();
		if (hasProject()) {
			Iterator<ModelDeclaration> i = ((ScenarioImpl) getProject().getScenario(scenarioName)).getScenario().getAllModelDeclarations()
					.iterator();
			while (i.hasNext()) {
				ModelDeclaration modelDecl = i.next();

				if (modelDecl.getDirection().isIn() || modelDecl.getDirection().isInOut()) {
					factoryIDs.add(modelDecl.getMetaModelID());
				}
			}

			return factoryIDs;
		} else {
			return factoryIDs;
		}
	}

	public List<String> getOutputMetaModelIDsForScenarioNamed(String scenarioName) {
		checkShutdownRuntime();

		// Out or in-out counterpart of the input ID query.
		List<String> factoryIDs = new ArrayList<String>();
		if (hasProject()) {
			Iterator<ModelDeclaration> i = ((ScenarioImpl) getProject().getScenario(scenarioName)).getScenario().getAllModelDeclarations()
					.iterator();
			while (i.hasNext()) {
				ModelDeclaration modelDecl = i.next();

				if (modelDecl.getDirection().isOut() || modelDecl.getDirection().isInOut()) {
					factoryIDs.add(modelDecl.getMetaModelID());
				}
			}

			return factoryIDs;
		} else {
			return factoryIDs;
		}
	}

	/** @see TransformationEngine#hasProject() **/
	@Deprecated
	public boolean hasProject() {
		checkShutdownRuntime();
		// False after remove() as well as when no project object exists.
		if ((this.project != null) && (!this.project.isRemoved())) {
			return true;
		}

		return false;
	}

	/**
	 * @see TransformationEngine#loadProject(String, ProjectMonitor)
	 **/
	public Project loadProject(String bundleSymbolicName, ProjectMonitor monitor) throws EngineException {
		checkShutdownEngine();
		// The current project is removed before the new load starts, whether or not the load then
		// succeeds.
		this.project.remove();
		return loadProject0(bundleSymbolicName, monitor);
	}

	Project loadProject0(String bundleSymbolicName, ProjectMonitor monitor) throws EngineException {
		// Without a monitor the null handler is used and the project manager's console is not
		// redirected.
		ProjectLoadingHandler handler = ProjectLoadingHandler.NULL_HANDLER;
		if (monitor != null) {
			handler = new ProjectMonitorAdapter(monitor);
		}

		try {
			// Set Project console
			if (monitor != null) {
				// Routes project-loading output to the monitor for this call only; the finally
				// block resets it to the null console.
				getScriptor().getProjectManager().setConsole(new ConsoleAdapter(monitor, this.logOnMonitors));
			}

			// Load project
			this.project.setProject(getScriptor().getProjectManager().loadProject(bundleSymbolicName, handler));
		} catch (AbortedException e) {
			// An abort is rethrown only when the monitor adapter recorded a loading error, with
			// that error's target exception as the cause. A plain cancel, or any abort without a
			// monitor, falls through to return the current project.
			if (monitor != null) {
				// The cast holds because handler is replaced by a ProjectMonitorAdapter whenever
				// monitor is non-null.
				InvocationTargetException loadingError = ((ProjectMonitorAdapter) handler).getLoadingError();
				if (loadingError != null) {
					throw new EngineException(loadingError.getMessage(), loadingError.getTargetException());
				}
			}
		} catch (Throwable ex) {
			// Any other failure, errors included, becomes an EngineException carrying the
			// throwable's toString.
			throw new EngineException(ex.toString(), ex);
		} finally {
			getScriptor().getProjectManager().setConsole(Console.NULL_CONSOLE);
		}
		// Returns null when the project ended up removed.
		return getProject();
	}

	/** @see TransformationEngine#getMetaModels() **/
	public MetamodelDefinition[] getMetaModels() {
		Collection<MetamodelDefinition> list = getScriptor().getEnvironmentManager().getMetaModels();
		return list.toArray(new MetamodelDefinition[list.size()]);
	}

	public MetamodelDefinition getMetaModel(String name) {
		return getScriptor().getEnvironmentManager().getMetamodel(name);
	}

	/**
	 * Goes through the same environment-manager lookup as getMetaModel, with the ID as the key.
	 */
	public MetamodelDefinition getMetaModelByID(String metamodelID) {
		return getScriptor().getEnvironmentManager().getMetamodel(metamodelID);
	}

	/**
	 * @see TransformationEngine#loadModel(MiaResourceFactory,URI,ModelMonitor)
	 **/
	public MiaResource loadModel(MiaResourceFactory resourceFactory, File modelFile, ModelMonitor monitor) throws EngineException {
		// Converts the file's absolute path to a file URI; the URI overload performs the shutdown
		// check.
		URI uri = URI.createFileURI(modelFile.getAbsolutePath());
		return loadModel(resourceFactory, uri, monitor);
	}

	public MiaResource newModel(MetamodelDefinition metamodel, String name) throws EngineException {
		checkShutdownEngine();

		// The model is added to the scriptor's shared resource set, so clearModels removes it too.
		return getScriptor().getMiaResourceSet().addModel(metamodel, name);
	}

	/**
	 * @see TransformationEngine#transform(TransformationContext,
	 *      EvaluationMonitor)
	 **/
	public void transform(TransformationContext context, EvaluationMonitor monitor) throws EngineException {

		// Guards run in order: engine alive, project loaded, context non-null. The casts below
		// require a context built by ScenarioImpl and fail with ClassCastException for any other
		// implementation.
		checkShutdownEngine();

		if (!hasProject()) {
			throw new EngineException("No loaded project");
		}
		if (context == null) {
			throw new EngineException("Context parameter can't be null");
		}

		EvaluationMonitorAdapter monitorAdapter = null;
		if (monitor != null) {
			// The adapter is built around the wrapped rules scenario; it is registered as a
			// listener only after the evaluability check.
			monitorAdapter = new EvaluationMonitorAdapter(monitor, ((ScenarioImpl) ((TransformationContextImpl) context).getScenario())
					.getScenario());
		}

		// Bind the context data to the project's system and global contexts.
		IEvaluationContextData contextData = ((TransformationContextImpl) context).getEvaluationData();
		// Binding comes before checkIsEvaluable so that the check and the run see the project's
		// system and global contexts. Data that does not implement the extension keeps its own
		// contexts.
		if (contextData instanceof IEvaluationContextDataExtension) {
			IEvaluationContextData projectContextData = this.project.getEvaluationContextData();
			((IEvaluationContextDataExtension) contextData).setContext(projectContextData.getSystemContext(), projectContextData
					.getGlobalContext());
		}

		// Check that we can evaluate the transformation
		try {
			((TransformationContextImpl) context).checkIsEvaluable();
		} catch (EvaluationException exn) {
			// An unevaluable context fails here, before any console or listener is installed, so
			// nothing needs undoing.
			throw new EngineException(exn.getMessage(), exn);
		}

		// The scriptor's evaluation console always stays part of the output; with a monitor, a
		// MultiConsole adds the monitor adapter beside it.
		Console transformationConsole = getScriptor().getLogManager().getEvaluationConsole();
		try {
			// Append a monitor console
			if (monitor != null) {
				((TransformationContextImpl) context).getEvaluationData().setConsole(
						new MultiConsole(new Console[] { transformationConsole, new ConsoleAdapter(monitor, this.logOnMonitors) }));
				getScriptor().getEvaluationManager().addEvaluationListener(monitorAdapter);
			}

			((TransformationContextImpl) context).evaluate();

			// Clear the external models cache of every parameter.
			for (TransformationParameter tp : context.getParameters()) {
				((TransformationParameterImpl) tp).clearExternalModelsCache();
			}

		} catch (AbortedException e) {
			// If a monitor is provided, set the monitor as cancelled.
			// Otherwise, swallow the exception.
			if (monitor != null) {
				// Cancellation is reported on the monitor. Without one, the abort is swallowed and
				// transform returns normally. In both cases the parameters' external model caches
				// are not cleared, because the loop that clears them is skipped.
				monitor.setCancelled(true);
			}
		} catch (Throwable ex) {
			// Any other failure is wrapped, with its message appended after a fixed prefix.
			throw new EngineException("An error occured during transformation evaluation :\n" + ex.getMessage(), ex);
		} finally {
			((TransformationContextImpl) context).getEvaluationData().setConsole(Console.NULL_CONSOLE);
			// Listener removal repeats the registration condition; the context's console is reset
			// to the null console whether or not a monitor was given.
			if (monitor != null) {
				getScriptor().getEvaluationManager().removeEvaluationListener(monitorAdapter);
			}
		}
	}

	/** @see TransformationEngine#closeModel(MiaResource) **/
	public void closeModel(MiaResource model) throws EngineException {
		try {
			// Any failure, runtime errors included, is wrapped using only its toString, without
			// the cause.
			model.remove();
		} catch (Throwable ex) {
			throw new EngineException(ex.toString());
		}
	}

	/**
	 * @see TransformationEngine#saveModel(MiaResource,MiaResourceFactory,File,ModelMonitor)
	 **/
	public void saveModel(MiaResource model, MiaResourceFactory resourceFactory, File modelFile, ModelMonitor monitor)
			throws EngineException {
		URI uri = URI.createFileURI(modelFile.getAbsolutePath());
		saveModel(model, resourceFactory, uri, monitor);
	}

	/** @see TransformationEngine#shutdown() **/
	public void shutdown() {
		// A second call finds the scriptor null, skips removal and closing, and only clears the
		// fields again.
		if (getScriptor() != null) {
			// Remove potential loaded project
			this.project.remove();
			// Close scriptor
			if (this.closeScriptorOnExit) {
				// Every initialization in this class sets closeScriptorOnExit to true.
				getScriptor().close();
			}
		}

		// Clearing the scriptor makes every later guarded call throw the shutdown error.
		this.aScriptor = null;
		this.project = null;
		this.logManager = null;
	}

	@Override
	protected void finalize() throws Throwable {
		// Garbage collection runs shutdown if the caller never did.
		shutdown();
		super.finalize();
	}

	public MiaResource loadModel(MiaResourceFactory resourceFactory, URI uri, ModelMonitor monitor) throws EngineException {
		checkShutdownEngine();
		// With a monitor, the resource set's console is redirected and a task is started, named
		// after the URI or, when the URI is null, after the factory name.
		if (monitor != null) {
			getScriptor().getMiaResourceSet().setConsole(new ConsoleAdapter(monitor));
			monitor.startTask("Loading " + (uri != null ? uri.toString() : resourceFactory.getName()));
		}

		// Load model
		try {
			// The edition must allow this connector before loading. A ConnectorException from
			// either step is rethrown carrying only its toString.
			getScriptor().getEdition().checkRequiredDistributionForConnector(resourceFactory);

			// Loaded models are registered with public visibility in the shared resource set.
			return getScriptor().getMiaResourceSet().loadModel(resourceFactory, uri, VisibilityKind.PUBLIC, null);
		} catch (ConnectorException ex) {
			throw new EngineException(ex.toString());
		} finally {
			// Remove console from log manager
			getScriptor().getMiaResourceSet().setConsole(Console.NULL_CONSOLE);
			// endTask pairs with the startTask above and runs on success or failure.
			if (monitor != null) {
				monitor.endTask();
			}
		}
	}

	public void saveModel(MiaResource model, MiaResourceFactory resourceFactory, URI uri, ModelMonitor monitor) throws EngineException {
		checkShutdownEngine();
		try {
			// This exception is thrown inside the try, so the Throwable handler below rewraps it,
			// and the outer message becomes this exception's toString.
			if (resourceFactory == null) {
				throw new EngineException("writerFactory parameter can't be null");
			}

			if (monitor != null) {
				getScriptor().getMiaResourceSet().setConsole(new ConsoleAdapter(monitor));
				monitor.startTask("Saving " + (uri != null ? uri.toString() : resourceFactory.getName()));
			}

			getScriptor().getMiaResourceSet().saveModel(resourceFactory, uri, model, null);
		} catch (ConnectorAbortedException ex) {
			// A cancelled save is logged at debug level only, and the method returns normally.
			DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), ex.getMessage());
		} catch (Throwable ex) {
			// Other failures are wrapped with the throwable's toString and no cause.
			throw new EngineException(ex.toString());
		} finally {
			getScriptor().getMiaResourceSet().setConsole(Console.NULL_CONSOLE);
			if (monitor != null) {
				monitor.endTask();
			}
		}
	}

	public void clearModels() {
		// Removes every model in the shared resource set, including those loaded or created
		// through this engine.
		getScriptor().getMiaResourceSet().removeAllModels();
	}

	public void newProject() {
		// Installs a fresh wrapper bound to this engine; the previous wrapper is not passed to
		// remove here.
		this.project = new ProjectImpl(this);
	}

	protected final void setConnectionClosed(boolean value) {
		// When set true, both shutdown checks report a lost license. Setting it false lets calls
		// through again as long as the scriptor still exists.
		this.isConnectionClosed = value;
	}

}
