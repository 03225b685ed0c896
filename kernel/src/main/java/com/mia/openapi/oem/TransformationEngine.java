package com.mia.openapi.oem;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * Runs transformations for an integrator: loads a transformation project and models, and runs the
 * project's scenarios on them.
 */
public interface TransformationEngine {

	/** @return the version of the engine */
	String getVersion();

	/** @return the installation directory of the engine */
	File getInstallDirectory();

	/** @return true if the engine runs in evaluation mode */
	boolean isEvaluationMode();

	/** @return the licence error, empty if none */
	String getLicenseError();

	/** @return the streams of the engine */
	LogManager getLogManager();

	/** @return the global context */
	EngineContext getGlobalContext();

	/** @return the project loaded */
	Project getProject();

	/**
	 * @param scenarioName a scenario of the project
	 * @return the formats of the models it reads
	 */
	@SuppressWarnings("rawtypes")
	List getFactoriesInForScenarioNamed(String scenarioName);

	/**
	 * @param scenarioName a scenario of the project
	 * @return the formats of the models it writes
	 */
	@SuppressWarnings("rawtypes")
	List getFactoriesOutForScenarioNamed(String scenarioName);

	/**
	 * @param scenarioName a scenario of the project
	 * @return the metamodels of the models it reads
	 */
	List<String> getInputMetaModelIDsForScenarioNamed(String scenarioName);

	/**
	 * @param scenarioName a scenario of the project
	 * @return the metamodels of the models it writes
	 */
	List<String> getOutputMetaModelIDsForScenarioNamed(String scenarioName);

	/** @return true if a project is loaded */
	boolean hasProject();

	/**
	 * @param bundleSymbolicName the bundle of the project
	 * @param monitor the monitor of the loading, or null
	 * @return the project
	 * @throws EngineException if it cannot be loaded
	 */
	Project loadProject(String bundleSymbolicName, ProjectMonitor monitor) throws EngineException;

	/** Forgets the project loaded. */
	void newProject();

	/** @return the metamodels known to the engine */
	MetamodelDefinition[] getMetaModels();

	/**
	 * @param name a metamodel name
	 * @return the metamodel, or null
	 */
	MetamodelDefinition getMetaModel(String name);

	/**
	 * @param metamodelID a metamodel id
	 * @return the metamodel, or null
	 */
	MetamodelDefinition getMetaModelByID(String metamodelID);

	/**
	 * @param resourceFactory the format of the model
	 * @param modelFile its file
	 * @param monitor the monitor of the loading, or null
	 * @return the model
	 * @throws EngineException if it cannot be read
	 */
	MiaResource loadModel(MiaResourceFactory resourceFactory, File modelFile, ModelMonitor monitor) throws EngineException;

	/**
	 * @param resourceFactory the format of the model
	 * @param uri its location
	 * @param monitor the monitor of the loading, or null
	 * @return the model
	 * @throws EngineException if it cannot be read
	 */
	MiaResource loadModel(MiaResourceFactory resourceFactory, URI uri, ModelMonitor monitor) throws EngineException;

	/**
	 * @param metamodel the metamodel of the new model
	 * @param name its name
	 * @return an empty model
	 * @throws EngineException if it cannot be created
	 */
	MiaResource newModel(MetamodelDefinition metamodel, String name) throws EngineException;

	/**
	 * @param model a model of the engine
	 * @throws EngineException if it cannot be closed
	 */
	void closeModel(MiaResource model) throws EngineException;

	/**
	 * @param model a model of the engine
	 * @param resourceFactory the format to write
	 * @param modelFile the file to write
	 * @param monitor the monitor of the writing, or null
	 * @throws EngineException if it cannot be written
	 */
	void saveModel(MiaResource model, MiaResourceFactory resourceFactory, File modelFile, ModelMonitor monitor) throws EngineException;

	/**
	 * @param model a model of the engine
	 * @param resourceFactory the format to write
	 * @param uri the location to write
	 * @param monitor the monitor of the writing, or null
	 * @throws EngineException if it cannot be written
	 */
	void saveModel(MiaResource model, MiaResourceFactory resourceFactory, URI uri, ModelMonitor monitor) throws EngineException;

	/** Closes every model of the engine. */
	void clearModels();

	/**
	 * @param context the scenario to run and its models
	 * @param monitor the monitor of the run, or null
	 * @throws EngineException if the run fails
	 */
	void transform(TransformationContext context, EvaluationMonitor monitor) throws EngineException;

	/** Stops the engine; it cannot be used any more. */
	void shutdown();
}
