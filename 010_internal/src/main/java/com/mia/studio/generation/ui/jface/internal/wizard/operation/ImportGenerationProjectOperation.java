/*
 * Pulls artefact files from the file system into a project's resources folder and then makes them
 * consistent with that project. doExecute works in a fixed order: ensure the folder, copy each
 * file (overwrite, align its metamodel, register it), add bundle dependencies, run a second pass
 * that resolves package super-package references, and finally refresh the workspace and the
 * navigator. The second pass runs only after every copy because a package may reference a super
 * package imported later in the list. The package and profile readers are created on first use and
 * kept in fields for every later read.
 */
package com.mia.studio.generation.ui.jface.internal.wizard.operation;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.internal.navigator.action.RefreshAction;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.osgi.framework.Bundle;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.ProfileReader;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.profiles.BasicProfile;

/**
 * This operation copies a list of generation artefacts into the "resources"
 * folder of a target project and registers them.
 * 
 * Already existing resources will be overwritten.
 */

public class ImportGenerationProjectOperation extends WorkspaceModifyOperation
{
	private final IProject targetProject;
	/**
	 * File-system paths, read via toFile; only the last segment names the copy, so two paths
	 * ending in the same file name overwrite each other.
	 */
	private final List<IPath> artefacts;
	/**
	 * When null, artefacts keep their declared metamodel and no metamodel bundle is added.
	 */
	private final String metamodel;
	/**
	 * Created lazily by readPackage and reused across both import passes.
	 */
	private PackageReader pkgReader;
	private ProfileReader prfReader;

	public ImportGenerationProjectOperation(IProject targetProject, List<IPath> artefacts, String metamodel)
	{
		this.targetProject = targetProject;
		this.artefacts = artefacts;
		this.metamodel = metamodel;
	}

	@Override
	protected void execute(IProgressMonitor progressMonitor) throws CoreException, InvocationTargetException, InterruptedException
	{
		try
		{
			doExecute(progressMonitor);
		} catch (Exception e)
		{
			// Every exception, including runtime ones, reaches the caller as a single
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}



	private void doExecute(IProgressMonitor progressMonitor) throws CoreException, IOException
	{
		SubMonitor monitor = SubMonitor.convert(progressMonitor);
		// Work is 100 per artefact plus 100 for the folder or dependency phase; three artefacts
		// give 400 units.
		monitor.beginTask(Messages.ImportGenerationProjectOperation_ImportingGenerationArtefacs, (artefacts.size() + 1) * 100);

		IFolder resourcesFolder = IProjectUtils.getMiaStudioResourcesFolder(targetProject);
		if (!resourcesFolder.exists())
		{
			resourcesFolder.create(true, true, monitor.newChild(100));
		} 
		else
		{
			// The folder-creation share is dropped when nothing is created: with three artefacts,
			// 400 becomes 300.
			monitor.setWorkRemaining(artefacts.size() * 100);
		}

		// Importing resources
		for (IPath path : artefacts)
		{
			// The label shows the bare file name, so /tmp/base.pkg is shown as "base".
			monitor.subTask(MessageFormat.format(Messages.ImportGenerationProjectOperation_Processing, path.removeFileExtension().lastSegment()));
			// An IOException or CoreException here aborts the whole loop; files copied earlier
			// stay in the folder.
			importResource(resourcesFolder, path);
			monitor.worked(100);
		}

		// adding required plugins in target project configuration
		List<String> requiredBundles = new ArrayList<String>();
		// An unknown metamodel name gives a null definition and adds no bundle.
		if (metamodel != null && metamodel.length() > 0)
		{
			monitor.setWorkRemaining(100);
			monitor.subTask(MessageFormat.format(Messages.ImportGenerationProjectOperation_AddingRequiredBundles, metamodel));

			MetamodelDefinition def = RepositoryFactory.INSTANCE.createMetamodelRepository().getMetamodel(metamodel);
			if (def != null)
			{
				requiredBundles.add(PluginUtils.getFullBundleName(def.getDeclaringBundle()));
			}
		}
		// the UML2X connectors bundle is also required when it is available
		Bundle bundle = Platform.getBundle("com.mia.studio.uml2x.connectors"); //$NON-NLS-1$
		if (bundle != null)
		{
			requiredBundles.add(PluginUtils.getFullBundleName(bundle));
		}

		PluginUtils.addRequiredBundles(targetProject, requiredBundles);

		monitor.worked(100);

		for (IPath path : artefacts)
		{
			// Uses the same last-segment naming as importResource so that it finds the copied
			// file.
			IFile newLocation = resourcesFolder.getFile(path.lastSegment());
			try
			{
				checkPackageExtension(resourcesFolder, newLocation);
			} 
			catch (Exception e)
			{
				// Failures are logged per file, so one unreadable package does not stop the others
				// from being checked.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		}

		targetProject.refreshLocal(IResource.DEPTH_INFINITE, null);

		try
		{
			RefreshAction.refresh(NodeFactory.INSTANCE.createArtefactContainer(targetProject));
		} 
		catch (Exception ex)
		{
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
		}
	}

	private MSGenerationArtefact importResource(IFolder folder, IPath resource) throws CoreException, IOException
	{
		MSGenerationArtefact artefact = null;

		IFile targetFile = folder.getFile(resource.lastSegment());
		@SuppressWarnings("resource")
		InputStream inputStream = new FileInputStream(resource.toFile());
		try
		{
			if (!targetFile.exists())
			{
				targetFile.create(inputStream, true, null);
			} 
			else
			{
				// FORCE overwrites even when the workspace file is out of sync with the disk.
				targetFile.setContents(inputStream, IResource.FORCE, null);
			}

			// checking imported artefact metamodel
			try
			{
				checkMetamodel(targetFile);
			} 
			catch (Exception e)
			{
				// A metamodel rewrite failure is only logged, so the artefact is still registered.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
			
			// registering the imported artefact
			artefact = IGenerationArtefactUtils.INSTANCE.registerNewArtefact(targetFile);

		} finally
		{
			inputStream.close();
		}

		return artefact;
	}

	private void checkPackageExtension(final IFolder resourcesFolder, final IFile location) throws CoreException, IOException
	{
		// Only .pkg files are examined; profiles and other files are left untouched.
		if ("pkg".equals(location.getFileExtension()))
		{
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), "checking artefact at " + location);
			BasicPackage pkg = readPackage(location);
			String superPackageName = pkg.getSuperPackageName();
			IFile superPackageFile = null;
			if (superPackageName != null)
			{
				// Reduces the reference to a bare file name: "lib\base.pkg" becomes "lib/base.pkg"
				// and then "base.pkg", which is looked up directly in the resources folder.
				superPackageName = superPackageName.replaceAll("\\\\", "/");
				if (superPackageName.contains("/"))
					superPackageName = superPackageName.substring(superPackageName.lastIndexOf('/') + 1);
				superPackageFile = resourcesFolder.getFile(superPackageName);
			}
			// When that file exists, the reference is replaced by the name declared inside it and
			// the package is rewritten; otherwise it is left unchanged.
			if (superPackageFile != null && superPackageFile.exists())
			{
				BasicPackage superPkg = readPackage(superPackageFile);
				pkg.setSuperPackageName(superPkg.getName());
				IGenerationArtefactUtils.INSTANCE.writePackage(pkg, location);
			}
		}
	}

	private void checkMetamodel(IFile location) throws CoreException, IOException
	{
		if (metamodel != null)
		{
			if ("pkg".equals(location.getFileExtension()))
			{
				BasicPackage basicPackage = readPackage(location);
				// Writes only on mismatch; a null declared metamodel also counts as a mismatch,
				// since equals is called on the non-null field.
				if (!metamodel.equals(basicPackage.getMetamodel()))
				{
					basicPackage.setMetamodel(metamodel);
					IGenerationArtefactUtils.INSTANCE.writePackage(basicPackage, location);
				}
			}

			else if ("prf".equals(location.getFileExtension()))
			{
				BasicProfile basicProfile = readProfile(location);
				if (!metamodel.equals(basicProfile.getMetamodelName()))
				{
					basicProfile.setMetamodelName(metamodel);
					IGenerationArtefactUtils.INSTANCE.writeProfile(basicProfile, location);
				}
			}
		}
	}

	private BasicPackage readPackage(IFile location) throws CoreException, IOException
	{
		if (pkgReader == null)
		{
			pkgReader = IScriptorFactory.INSTANCE.getScriptor().getResourceReaderFactory().createPackageReader();
		}

		// Reads the current workspace contents, so a package rewritten by checkMetamodel is seen
		// as rewritten in the second pass.
		return pkgReader.fileIn(location.getContents());
	}

	private BasicProfile readProfile(IFile location) throws CoreException, IOException
	{
		if (prfReader == null)
		{
			prfReader = IScriptorFactory.INSTANCE.getScriptor().getResourceReaderFactory().createProfileReader();

		}

		return prfReader.fileIn(location.getContents());
	}
}
