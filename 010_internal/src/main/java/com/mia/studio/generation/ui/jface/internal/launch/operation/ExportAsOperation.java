/*
 * Runs a named scenario of a generator plug-in against the model stored in a launch
 * configuration's file, writing the output into a given directory as a workspace-modify operation.
 * execute wraps doExecute and keeps any exception instead of throwing it, so callers must read
 * getException after the operation has run. doExecute first gets the engine, which is created on
 * first use, and loads the launch configuration file as an EMF resource. It then loads the
 * generator project, looks up the scenario, sets the output directory in the engine preferences,
 * generates, and refreshes the directory if it lies in the workspace.
 */
package com.mia.studio.generation.ui.jface.internal.launch.operation;

import com.mia.common.io.Files;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.GenerationEngine;
import com.mia.openapi.oem.GenerationEngineFactory;
import com.mia.openapi.oem.Project;
import com.mia.openapi.oem.Scenario;
import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Operation lancant la generation d'un scenario dans un repertoire de generation.
 */

public class ExportAsOperation extends WorkspaceModifyOperation {
	/**
	 * Identifier of the generator plug-in whose project is loaded to find the scenario by name.
	 */
	private final String generatorPluginId;
	/**
	 * Engine created on first call to getEngine and reused by later runs of the same operation
	 * instance.
	 */
	private GenerationEngine anEngine = null;
	private final String scenarioName;
	private final String generationDirectoryPath;
	private final ILaunchConfiguration fConfiguration;
	/**
	 * Exception raised by the last doExecute run, or null if none was raised; exposed through
	 * getException.
	 */
	private Exception exception = null;


	/**
	 * Constructeur.
	 */
	public ExportAsOperation(final String scenarioName, final String generationDirectoryPath,
			final ILaunchConfiguration aConfiguration, final String aGeneratorPluginId) {
		super();
		this.generatorPluginId = aGeneratorPluginId;
		this.scenarioName = scenarioName;
		this.generationDirectoryPath = generationDirectoryPath;
		this.fConfiguration = aConfiguration;
	}

	/**
	 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(final IProgressMonitor monitor) throws CoreException, InvocationTargetException,
			InterruptedException {
		// Execute la generation et conserve l'eventuelle exception
		try {
			// Every exception, runtime ones included, is caught and stored, so the operation
			// itself finishes normally and a failed generation shows only through getException.
			doExecute();
		} catch (Exception e) {
			exception = e;
		}
	}

	private GenerationEngine getEngine() throws EngineException {
		// Only one engine is built per operation; later calls return the cached one.
		if (anEngine == null) {
			anEngine = GenerationEngineFactory.getFactory().newEngine(null, null, null, null, new String[1]);
		}
		return anEngine;
	}

	// Charge le modele URI en entree
	private static Resource getInputModel(final String modelURI)
			throws IOException {

		// A new ResourceSet is created for each load, so no resources are shared between runs.
		final URI uri = URI.createURI(modelURI);
		final ResourceSet rSet = new ResourceSetImpl();
		final Resource model = rSet.createResource(uri);
		// Charge le modele
		model.load(null);
		return model;
	}

	/**
	 * Execute la generation.
	 */
	protected void doExecute() throws EngineException, IOException,
	 CoreException {
		GenerationEngine theEngine = null;
		// Charge le moteur de generation
		theEngine = getEngine();
		Resource model = null;
		// Charge le modele d'entree du moteur
		model = getInputModel(getModelPath());
		// The project comes from the generator plug-in identifier, and the scenario is then found
		// in it by name.
		Project aProject = theEngine.loadProject(generatorPluginId, null);
		Scenario scenario = aProject.getScenario(scenarioName);
		File generationDirectory = Files.resolveFile(generationDirectoryPath);
		// The output directory and context settings live in the engine preferences, so they are
		// set before generate is called.
		theEngine.getPreferences().setGenerationDirectory(generationDirectory);
		theEngine.getPreferences().setClearContext(false, false);
		// Genere le resultat dans un dossier
		theEngine.generate(model, scenario, null);
		// Raffraichit le dossier
		IFileUtils.refreshIfInWorkspace(generationDirectory);
	}

	private String getModelPath() {
		String result = null;
		// Extrait l'URI du fichier de la configuration de lancement
		if (fConfiguration.getFile() != null) {
			result = fConfiguration.getFile().getLocationURI().toString();
		}
		// Otherwise the configuration is local and its file is resolved from its name under the
		// debug core metadata launches folder; a configuration named Gen maps to
		// .launches/Gen.launch, then to an absolute file URI.
		if (result == null) {
			final File file = IFileUtils.resolveFile(//
					"platform:/meta/org.eclipse.debug.core/.launches/" + //$NON-NLS-1$
							fConfiguration.getName() + ".launch"); //$NON-NLS-1$
			result = file.getAbsoluteFile().toURI().toString();
		}
		return result;
	}

	/**
	 * @see ExportAsOperation#exception
	 */
	public Exception getException() {
		return exception;
	}
}
