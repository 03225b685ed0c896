package com.mia.openapi.oem;

import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.MiaResource;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A model that a transformation scenario reads or writes, and the format (connector) and location
 * it is read from or written to.
 */
public interface TransformationParameter {

	/** @return the name of the model in the scenario */
	String getName();

	/** @return true if the scenario reads the model */
	boolean isModelReader();

	/** @return true if the scenario writes the model */
	boolean isModelWriter();

	/** @return the format of the model, or null if none is chosen */
	MiaResourceFactory getConnector();

	/** @return the file of the model, or null */
	File getFile();

	/**
	 * @param connectorFactory the format of the model
	 * @param file its file
	 */
	void setConnector(MiaResourceFactory connectorFactory, File file);

	/**
	 * @param connectorFactory the format of the model
	 * @param uri its location
	 */
	void setConnector(MiaResourceFactory connectorFactory, URI uri);

	/**
	 * @param format the id of the format of the model
	 * @param file its file
	 */
	void setConnector(String format, File file);

	/**
	 * @param format the id of the format of the model
	 * @param uri its location
	 */
	void setConnector(String format, URI uri);

	/** @param internModel a model already loaded by the engine, used as it is */
	void useExistingModel(MiaResource internModel);

	/** @param aFormat the id of the format of the model */
	void setModelFormat(String aFormat);

	/** @return the id of the format of the model */
	String getModelFormat();

	/**
	 * @param model an EMF resource to use as the model
	 * @throws EngineException if it cannot be used
	 */
	void setModel(Resource model) throws EngineException;

	/** Forgets the instances listed in the EMF resource given through {@link #setModel(Resource)}. */
	void clearExternalModelsCache();
}
