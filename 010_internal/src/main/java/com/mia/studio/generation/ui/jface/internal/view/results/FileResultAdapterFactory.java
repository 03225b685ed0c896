/*
 * Lets a generation FileResult adapt to a workspace IFile or IResource by turning its java.io.File
 * into a URI string and looking up the matching workspace file.
 */
package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

import scriptor.generic.generation.FileResult;

/**
 * This class implements an {@link IAdapterFactory} for {@link FileResult}.
 * 
 */
public class FileResultAdapterFactory implements IAdapterFactory {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		Object adapter = null;

		// Other adapter types, and results whose file is null, return null.
		if (adapterType.equals(IFile.class)
				|| adapterType.equals(IResource.class)) {
			File file = ((FileResult) adaptableObject).getFile();
			if (file != null) {
				adapter = IFileUtils.getWorkspaceFileFromURI(file.toURI().toString());
			}
		}
		return adapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IFile.class, IResource.class };
	}

}
