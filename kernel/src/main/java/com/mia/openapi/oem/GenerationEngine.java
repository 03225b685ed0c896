package com.mia.openapi.oem;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Runs generations for an integrator: loads a generation project and runs its scenarios and file
 * templates on models.
 */
public interface GenerationEngine {

	/** @return the version of the engine */
	String getVersion();

	/** @return true if the engine runs in evaluation mode */
	boolean isEvaluationMode();

	/** @return the licence error, empty if none */
	String getLicenseError();

	/** @return the streams of the engine */
	LogManager getLogManager();

	/** @return the settings of the generations */
	GenerationPreferences getPreferences();

	/** @return the global context */
	EngineContext getGlobalContext();

	/** @return the project loaded */
	Project getProject();

	/** @return true if a project is loaded */
	boolean hasProject();

	/**
	 * @param projectLocation the bundle or workspace project of the generation project
	 * @param monitor the monitor of the loading, or null
	 * @return the project
	 * @throws EngineException if it cannot be loaded
	 */
	Project loadProject(String projectLocation, ProjectMonitor monitor) throws EngineException;

	/** @return the model used last */
	MiaResource getModel();

	/** @return true if a model was used */
	boolean hasModel();

	/**
	 * @param resourceFactory the format of the model
	 * @param modelFile its file
	 * @param monitor the monitor of the loading, or null
	 * @return the model
	 * @throws EngineException if it cannot be read
	 * @deprecated give the model as an EMF resource to {@link #generate(Resource, Scenario)}
	 */
	@Deprecated
	MiaResource loadModel(MiaResourceFactory resourceFactory, File modelFile, ModelMonitor monitor) throws EngineException;

	/**
	 * @param resourceFactory the format of the model
	 * @param uri its location
	 * @param monitor the monitor of the loading, or null
	 * @return the model
	 * @throws EngineException if it cannot be read
	 * @deprecated give the model as an EMF resource to {@link #generate(Resource, Scenario)}
	 */
	@Deprecated
	MiaResource loadModel(MiaResourceFactory resourceFactory, URI uri, ModelMonitor monitor) throws EngineException;

	/**
	 * @param stepList the scenarios and file templates to run
	 * @param elementList the model elements to run them on
	 * @return what was generated
	 * @throws EngineException if the generation fails
	 */
	GenerationResult generate(List<GenerationStep> stepList, List<EObject> elementList) throws EngineException;

	/**
	 * @param stepList the scenarios and file templates to run
	 * @param elementList the model elements to run them on
	 * @param monitor the monitor of the generation, or null
	 * @return what was generated
	 * @throws EngineException if the generation fails
	 */
	GenerationResult generate(List<GenerationStep> stepList, List<EObject> elementList, EvaluationMonitor monitor)
			throws EngineException;

	/**
	 * @param model the model
	 * @param scenario the scenario to run on it
	 * @return what was generated
	 * @throws EngineException if the generation fails
	 */
	GenerationResult generate(Resource model, Scenario scenario) throws EngineException;

	/**
	 * @param model the model
	 * @param scenario the scenario to run on it
	 * @param monitor the monitor of the generation, or null
	 * @return what was generated
	 * @throws EngineException if the generation fails
	 */
	GenerationResult generate(Resource model, Scenario scenario, EvaluationMonitor monitor) throws EngineException;

	/** @return the writer of the generated files */
	GenerationFileWriter getFileWriter();

	/** @param fileWriter the writer of the generated files */
	void setFileWriter(GenerationFileWriter fileWriter);

	/** @param generationDirectory the directory generated files are written to */
	void setGenerationDirectory(File generationDirectory);

	/** @return true if the analysis module is used */
	boolean useAnalysisModule();

	/** @return the metamodel of the project loaded */
	MetamodelDefinition getMetaModel();

	/**
	 * @param metaModelName a metamodel name
	 * @return the metamodel, or null
	 */
	MetamodelDefinition getMetaModel(String metaModelName);

	/** @return the metamodels known to the engine */
	MetamodelDefinition[] getMetaModels();

	/** Forgets every model of the engine. */
	void clearModels();

	/** @return true if the monitors' messages are also written to the logs */
	boolean isLogOnMonitors();

	/** Stops the engine; it cannot be used any more. */
	void shutdown();
}
