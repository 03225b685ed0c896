/*
 * Keeps every opened model in one shared EMF resource set, and the lookup, opening and reverting
 * methods are synchronized on the manager. open and isManaged both go through getLoadedResource,
 * so a model counts as open only while its resource is both in the set and loaded. isReadOnly and
 * isTransient only ask the set's URI converter about the location.
 */
package com.mia.itmf.modelmanager.core.internal;

import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The model manager: the models live in one EMF resource set.
 */
public class ModelManager implements IModelManager {

	private final ResourceSet resourceSet = new ResourceSetImpl();

	@Override
	public synchronized Resource getLoadedResource(final URI uri) {
		final Resource resource = resourceSet.getResource(uri, false);
		// A resource left in the set but unloaded, as after a failed revert, is reported as not
		// open.
		return resource != null && resource.isLoaded() ? resource : null;
	}

	@Override
	public synchronized Resource open(final URI uri) throws ModelManagerException {
		Resource result = getLoadedResource(uri);
		if (result == null) {
			try {
				result = resourceSet.getResource(uri, true);
			} catch (RuntimeException e) {
				// A failed load leaves its resource in the set, so it is removed and a later open
				// retries from scratch.
				final Resource failed = resourceSet.getResource(uri, false);
				if (failed != null) {
					resourceSet.getResources().remove(failed);
				}
				throw new ModelManagerException("Cannot open model " + uri + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return result;
	}

	@Override
	public synchronized void undoChangesSinceLastSave(final Resource resource) throws ModelManagerException {
		// Unloading first is required, because load does nothing on a resource that is already
		// loaded.
		resource.unload();
		try {
			resource.load(resourceSet.getLoadOptions());
		} catch (IOException e) {
			throw new ModelManagerException("Cannot read model " + resource.getURI() + " again: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean isManaged(final URI uri) {
		return getLoadedResource(uri) != null;
	}

	@Override
	public boolean isReadOnly(final URI uri) {
		final Map<String, ?> attributes = resourceSet.getURIConverter().getAttributes(uri, null);
		// A missing attribute gives null, which is not FALSE, so an unknown writability counts as
		// read-only.
		return !Boolean.FALSE.equals(attributes.get(URIConverter.ATTRIBUTE_READ_ONLY));
	}

	@Override
	public boolean isTransient(final URI uri) {
		return !resourceSet.getURIConverter().exists(uri, null);
	}
}
