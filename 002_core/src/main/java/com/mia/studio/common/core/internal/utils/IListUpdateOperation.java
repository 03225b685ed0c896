package com.mia.studio.common.core.internal.utils;

import java.util.List;

/**
 * An in-place update of a list, such as the exported packages of a manifest
 * (see {@link IProjectUtils#updateExportedPackages(org.eclipse.core.resources.IProject, IListUpdateOperation)}).
 * 
 * @param <T> the type of the list elements
 */
public interface IListUpdateOperation<T> {

	/**
	 * Updates the given list.
	 * 
	 * @param listToUpdate the list to change in place
	 * @return true if the list was changed, so that it must be written back
	 */
	boolean updateList(List<T> listToUpdate);
}
