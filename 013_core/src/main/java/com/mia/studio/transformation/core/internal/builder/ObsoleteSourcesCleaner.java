/*
 * Resource visitor that deletes generated Java files missing from a keep-set that maps source
 * files to compilable services. After each delete it removes the enclosing folder if that folder
 * is left empty or holds only package-info.java. BuildHelper.removeObsoleteSources runs it over an
 * action container or over one package folder.
 */
package com.mia.studio.transformation.core.internal.builder;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import scriptor.trans.rules.CompilableService;

class ObsoleteSourcesCleaner implements IResourceVisitor
{
	private final Map<IResource, CompilableService> fActionMap;

	private final SubMonitor monitor;

	public ObsoleteSourcesCleaner(Map<IResource, CompilableService> nonObsoleteResources, IProgressMonitor aMonitor)
	{
		fActionMap = nonObsoleteResources;
		// The progress budget is 1000 units: each deleted file takes 5 for the delete and 5 for
		// folder cleanup, and each non-Java resource takes 1.
		monitor = SubMonitor.convert(aMonitor, 1000);
	}

	@Override
	public boolean visit(IResource resource) throws CoreException
	{
		if (resource instanceof IFile && "java".equals(((IFile) resource).getFileExtension()))
		{
			CompilableService service = fActionMap.get(resource);
			// A Java file that is not in the map is deleted only if CompilableService classes it
			// as generated; other Java files are kept.
			if (service == null && CompilableService.isGeneratedSource(resource))
			{
				resource.delete(true, monitor.newChild(5));
				try
				{
					// A folder-cleanup failure is logged, so the walk goes on with the other
					// files.
					deleteIfNoSources(resource.getParent(), monitor.newChild(5));
				}
				catch (CoreException ex)
				{
					MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
				}
			}
		}
		else
		{
			monitor.worked(1);
		}
		// Always true, so the walk goes into every subfolder.
		return true;
	}

	/**
	 * Only an accessible folder is considered, never a project. Deleting it goes through
	 * BuildHelper.deleteGeneratedFolder, which can also prune empty parent folders.
	 */
	protected static void deleteIfNoSources(IContainer container, IProgressMonitor monitor) throws CoreException
	{
		if (container instanceof IFolder && container.isAccessible())
		{
			IResource[] members = container.members();
			if (members.length == 0 || members.length == 1 && "package-info.java".equals(members[0].getName()))
			{
				BuildHelper.deleteGeneratedFolder((IFolder) container, monitor);
			}
		}
	}
}
