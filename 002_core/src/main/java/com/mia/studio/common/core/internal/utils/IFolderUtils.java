package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Utilities for workspace folders
 */
public final class IFolderUtils
{
	private IFolderUtils()
	{
		// should never been invoked
	}

	/**
	 * Creates the folder and its missing parent folders; an existing folder is left as it is.
	 * 
	 * @param folder the folder to create
	 * @throws CoreException if a folder cannot be created
	 */
	public static void createFolder( IFolder folder ) throws CoreException
	{
		if ( !folder.exists() )
		{
			IContainer parent = folder.getParent();
			// The recursion stops at the project; a missing or closed project makes folder.create
			// throw.
			if ( parent instanceof IFolder )
			{
				// Parents are created first, because create fails when the parent does not exist.
				createFolder( (IFolder) parent );
			}
			// force true accepts a folder that already exists on disk but is not yet in the
			// workspace.
			folder.create( true, true, null );
		}
	}

	/**
	 * @param folder the folder to check
	 * @return true if the folder does not exist or has no member
	 * @throws CoreException if the members cannot be read
	 */
	public static boolean isEmpty( IFolder folder ) throws CoreException
	{
		return !folder.exists() || folder.members().length == 0;
	}

	/**
	 * Finds the existing workspace container (project or folder) at a file system location.
	 * 
	 * @param location an absolute file system path
	 * @return the container, or null if the location is not an existing container of the workspace
	 */
	public static IContainer getWorkspaceContainerFromPath( IPath location )
	{
		IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation( location );
		// getContainerForLocation returns handles for missing containers too, hence the exists()
		// check.
		return ( container != null && container.exists() ) ? container : null;
	}
}
