/*
 * Runs a generation engine scenario over a model loaded from the launch configuration's shared
 * file, writes the output into a chosen directory, then refreshes that directory in the workspace.
 * execute delegates to doExecute and stores any exception instead of throwing it, so callers must
 * read getException after the operation has run. doExecute gets the lazily created engine, loads
 * the model, sets preferences and global context values on the engine, and only then calls
 * generate. The engine is cached per instance, so repeated runs of one operation reuse its
 * preferences and context.
 */
package com.mia.studio.common.ui.jface.internal.launch.operation;

import com.mia.common.io.Files;
import com.mia.openapi.oem.EngineContext;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.GenerationEngine;
import com.mia.openapi.oem.GenerationEngineFactory;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.Scenario;
import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * An operation to export model into a different format.
 * 
 */
public class ExportAsOperation extends WorkspaceModifyOperation {

	/**
	 * Passed to loadProject to choose the generator project whose named scenario is run.
	 */
	private final String generatorPluginId;

	/**
	 * Null until the first getEngine call, after which the same engine serves every later
	 * doExecute of this instance.
	 */
	private GenerationEngine anEngine = null;
	private final String scenarioName;
	private final String generationDirectoryPath;
	private final ILaunchConfiguration fConfiguration;
	/**
	 * Set only when doExecute throws; nothing in this class clears it, so a value from an earlier
	 * failed run stays visible.
	 */
	private Exception exception = null;
	/**
	 * May be null; otherwise every entry is written into the engine's global context after
	 * launchConfigurationName, so an entry with that key replaces it.
	 */
	private final Map<String, Object> contextVariables;

	public ExportAsOperation(String scenarioName, String generationDirectoryPath,
			ILaunchConfiguration fConfiguration, String generatorPluginId,
			Map<String, Object> contextVariables) {
		this.generatorPluginId = generatorPluginId;
		this.scenarioName = scenarioName;
		this.generationDirectoryPath = generationDirectoryPath;
		this.fConfiguration = fConfiguration;
		this.contextVariables = contextVariables;
	}

	/**
	 * Any exception, including runtime ones, is caught and stored, so the workspace operation
	 * itself ends normally and the failure is only reported through getException; the monitor is
	 * not used.
	 */
	@Override
	protected void execute(IProgressMonitor monitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		try {
			doExecute();
		} catch (Exception e) {
			exception = e;
		}

	}

	/**
	 * Get the generation engine to be used.
	 * 
	 * @return engine
	 * @throws EngineException
	 */
	private GenerationEngine getEngine() throws EngineException {
		// The engine is created on the first call only; later calls return the cached instance.
		if (anEngine == null) {
			anEngine = GenerationEngineFactory.getFactory().newEngine(null,
					null, null, null, new String[1]);
		}
		return anEngine;
	}

	/**
	 * Each call builds a new ResourceSet, so the loaded resource shares no state with other loads;
	 * load with null options throws IOException if the URI cannot be read.
	 */
	private static Resource getInputModel(String modelURI) throws IOException {
		URI uri = URI.createURI(modelURI);
		ResourceSet rSet = new ResourceSetImpl();
		Resource model = rSet.createResource(uri);
		model.load(null);
		return model;
	}

	/**
	 * Do export.
	 * 
	 * @throws EngineException
	 * @throws IOException
	 * @throws CoreException
	 */
	protected void doExecute() throws EngineException, IOException,
			CoreException {
		GenerationEngine theEngine = null;
		theEngine = getEngine();
		Resource model = null;
		// The model path comes from the launch configuration's shared file, so this line throws
		// when the configuration is not stored as a workspace file.
		model = getInputModel(getModelPath());

		Project aProject = theEngine.loadProject(generatorPluginId, null);
		Scenario scenario = aProject.getScenario(scenarioName);

		File generationDirectory = Files.resolveFile(generationDirectoryPath);

		// Preferences are set on the cached engine before generate, so they also stay in effect
		// for later runs of the same instance.
		theEngine.getPreferences().setGenerationDirectory(generationDirectory);
		theEngine.getPreferences().setClearContext(false, false);

		EngineContext globalContext = theEngine.getGlobalContext();

		// Set before the caller's variables so a contextVariables entry with the same key takes
		// precedence.
		globalContext.setValue("launchConfigurationName", fConfiguration
				.getName());

		if (contextVariables != null) {
			for (String key : contextVariables.keySet()) {
				globalContext.setValue(key, contextVariables.get(key));
			}
		}

		// The refresh follows generation so files written to disk become visible in the workspace
		// when the directory lies inside it.
		theEngine.generate(model, scenario, null);
		IFileUtils.refreshIfInWorkspace(generationDirectory);

	}

	/**
	 * Get the path of the model.
	 * 
	 * @return
	 * @throws IOException
	 */
	private String getModelPath() throws IOException {
		String result = null;

		// Without a shared file there is no location to load, so the export fails with the
		// localized message, which execute then stores.
		if (fConfiguration.getFile() == null) {
			throw new IOException(
					Messages.ExportAsOperation_RequiresSharedFileForRunConfig);
		}
		result = fConfiguration.getFile().getLocationURI().toString();

		if (result == null) {
			File file = IFileUtils
					.resolveFile("platform:/meta/org.eclipse.debug.core/.launches"
							+ fConfiguration.getName() + ".launch");
			result = file.getAbsoluteFile().toURI().toString();
		}
		return result;
	}

	/**
	 * Get any exception occurred.
	 * 
	 * @return
	 */
	public Exception getException() {
		return exception;
	}

}
