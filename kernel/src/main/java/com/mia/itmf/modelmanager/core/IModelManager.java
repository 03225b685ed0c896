package com.mia.itmf.modelmanager.core;

import com.mia.itmf.modelmanager.core.exception.ModelManagerException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Holds the models opened in the workbench, one EMF resource per URI, so that the editors and the
 * engines share them.
 */
public interface IModelManager {

	/**
	 * @param uri a model URI
	 * @return the model opened at that URI, or null
	 */
	Resource getLoadedResource(URI uri);

	/**
	 * Opens a model, or gives it when it is open.
	 * 
	 * @param uri a model URI
	 * @return the model
	 * @throws ModelManagerException if it cannot be read
	 */
	Resource open(URI uri) throws ModelManagerException;

	/**
	 * Reads a model again from its location, dropping the changes not saved.
	 * 
	 * @param resource an open model
	 * @throws ModelManagerException if it cannot be read
	 */
	void undoChangesSinceLastSave(Resource resource) throws ModelManagerException;

	/**
	 * @param uri a model URI
	 * @return true if the model at that URI is open
	 */
	boolean isManaged(URI uri);

	/**
	 * @param uri a model URI
	 * @return true if the location cannot be written (or its writability is unknown)
	 */
	boolean isReadOnly(URI uri);

	/**
	 * @param uri a model URI
	 * @return true if the model is only in memory: nothing exists at its location
	 */
	boolean isTransient(URI uri);
}
