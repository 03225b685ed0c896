package com.mia.studio.generation.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.builder.IArtefactBuilder;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.compilation.ICompilationResult;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.core.internal.messages.Messages;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Scenario;

/**
 * Builder for package (.pkg) and profile (.prf) files that keeps the scriptor, the generated
 * action folders and the manifest exports in step with the workspace.
 */
public class PackageBuilder implements IArtefactBuilder {
	
	public void artefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException {
		// asks is the file is one of a valid artifact file
		if (isValidArtefactFile(resource)) {
			try {
				// get the sub monitor
				SubMonitor subMon = SubMonitor.convert(monitor);
				
				// delete the artifact in the this builder artifact daemon
				Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
				// The artefact is unregistered before obsolete folders are computed, so the
				// deleted resource no longer counts as a user of its folder.
				IGenerationArtefactUtils.INSTANCE.unregisterArtefact(resource);
				
				// clean not used genereted folders
				removeObsoleteSourceFolders(resource.getProject(), subMon, Collections.singletonList(resource));
				
				// notify scriptor
				if (scriptor != null) {
					// notify scriptor about the removal
					subMon.setWorkRemaining(100);
					// Only this last step gets its own 100 units of remaining work; when no
					// scriptor exists it is skipped and the artefact is still unregistered.
					scriptor.getProjectManager().notifyWorkspaceArtefactDeleted(resource, subMon);
				}
				
			} catch (CoreException ce) {
				// A CoreException is rethrown as it is so its status survives; any other exception
				// is wrapped in an error status.
				throw ce;
			} catch (Exception exception) {
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", exception.getMessage(), exception));
			}
		}
	}
	
	/**
	 * Removes the generated action folders of the project which became obsolete, taking the deleted resources into account.
	 * 
	 * @throws CoreException
	 *             Thrown, if invoking the compiler fails.
	 */
	private static void removeObsoleteSourceFolders(IProject project, IProgressMonitor monitor, List<IResource> deletedResource) throws CoreException {
		List<IFolder> toRemove = IActionCompiler.INSTANCE.getObsoleteActionFolders(project, deletedResource);
		if (!toRemove.isEmpty()) {
			// One extra unit beyond the folder count, e.g. 3 folders give 4 units, so the monitor
			// is never fully consumed by the deletions alone.
			SubMonitor subMon = SubMonitor.convert(monitor, toRemove.size() + 1);
			for (IFolder folder : toRemove) {
				IProjectUtils.deleteGeneratedFolder(folder, subMon.newChild(1));
			}
		}
	}
	
	public void artefactAdded(IResource resource, IProgressMonitor monitor) throws CoreException {
		// get the bundle symbolic
		if (isValidArtefactFile(resource)) {
			try {
				// load the package -------------------------------------------
				
				// make sure to recode this resource in the id mapping
				MSGenerationArtefact newArtefact = IGenerationArtefactUtils.INSTANCE.registerNewArtefact(resource);
				SubMonitor subMonitor = SubMonitor.convert(monitor);
				
				// notify the plugin
				List<MSArtefact> builtArtefacts = pluginXMLChanged(resource.getProject(), subMonitor);
				
				// make sure to build every the new artefact
				if (newArtefact instanceof MSPackage) {
					if (newArtefact.getBundleSymbolicName() != null && newArtefact.getName() != null) {
						// get names to search for
						String bundleSymbolicName = newArtefact.getBundleSymbolicName();
						String logicalName = newArtefact.getName();
						
						// search for the artefact in the built list
						boolean built = false;
						for (MSArtefact builtArtefact : builtArtefacts) {
							// A match needs both the bundle symbolic name and the logical name;
							// the loop stops at the first match so the flag stays true.
							built = bundleSymbolicName.equals(builtArtefact.getBundleSymbolicName()) && logicalName.equals(builtArtefact.getName());
							if (built) {
								break;
							}
						}
						
						// build this package only if is not builed
						IStatus buildStatus = Status.OK_STATUS;
						// Skipping here avoids building the same package twice when
						// pluginXMLChanged already built it.
						if (!built) {
							subMonitor.setWorkRemaining(50);
							buildStatus = buildPackage((MSPackage) newArtefact, resource.getProject(), subMonitor);
						}
						
						// log status if is not ok
						if (!buildStatus.isOK()) {
							// A failed build is only logged, so adding the file still succeeds.
							MiaGenerationPlugin.getDefault().getLog().log(buildStatus);
						}
					}
				}
			} catch (CoreException ce) {
				throw ce;
			} catch (Exception exception) {
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", exception.getMessage(), exception));
			}
		}
	}
	
	/***
	 *  method called when the artefact has been changed. Changes will be updated in the project.
	 *  The project should always exists. 
	 */
	public void artefactChanged(MSArtefact artefact, long timestamp, IProject project, IProgressMonitor monitor) throws CoreException {
		// Artefacts other than generation artefacts are ignored entirely, including the scriptor
		// notification.
		if (! (artefact instanceof MSGenerationArtefact)) {
			return;
		}
		
		// notify scriptor
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
		if (scriptor != null) {
			scriptor.getProjectManager().notifyWorkspaceArtefactChanged((MSGenerationArtefact) artefact, timestamp, monitor);
		}
		
		// builder extra stuff for specific artefacts
		if (artefact instanceof MSPackage) {
			// A failed rebuild makes this method throw, as buildArtefact does.
			IStatus status = buildPackage((MSPackage) artefact, project, monitor);
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		}
	}
	
	private static IStatus buildPackage(MSPackage msPackage, IProject project, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try {
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), "artefact : " + msPackage);
			
			// initialize artefact for the first time
			SubMonitor subMon = SubMonitor.convert(monitor, 100);
			// Passing true creates the scriptor if needed, unlike the notification paths which
			// pass false.
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(true);
			// Of 100 units, 20 go to loading the project and 80 to code generation.
			Project prj = scriptor.getProjectManager().loadProject(msPackage, new ProjectLoadingHandler.BasicHandler2(subMon.newChild(20)));
			scriptor.generic.kernel.Package pkg = prj.getPackage(msPackage);
			
			// generate Java Code
			ICompilationResult result = IPackageCompiler.INSTANCE.generateActionCode(pkg, project, subMon.newChild(80));
			
			// Manage the manifests update
			if (result != null) {
				// create the status of compilation
				status = createStatus(result);
				
				// update the manifest only when the
				// compilation completes successfully
				if (status.isOK()) {
					// The manifest change is only queued; PostBuildHook applies it after the build
					// job ends, and only for an error-free compilation.
					PostBuildHook.updateManifest(project, result);
				}
			}
			
			// resolve the resolveable scenarios corresponding to the compiled package
			// to ignore old resources
			long buildTime = System.currentTimeMillis();
			for (Scenario scenario : pkg.getPotentialUsageInScenarios()) {
				scenario.resolve(buildTime);
			}
			
			// return the satus
			return status;
			
		} catch (CoreException ce) {
			status = ce.getStatus();
		} catch (Exception exception) {
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.core", exception.getMessage(), exception);
		} finally {
			// The caller's monitor is always marked done, even on failure.
			if (monitor != null) {
				monitor.done();
			}
		}
		
		// Reached only when an exception was caught; the status then holds the error.
		return status;
	}
	
	/**
	 * Turns compilation errors into a status: none gives OK, one gives a single error status, and
	 * several give a multi-status with one child per error.
	 */
	private static IStatus createStatus(ICompilationResult result) {
		Object o;
		Collection<Exception> errors = result.getErrors().values();
		
		// translate the errors into an appropriate status
		if (errors.size() == 1) {
			// create a simple status
			Exception exn = errors.iterator().next();
			o = new Status(IStatus.ERROR, "com.mia.studio.generation.core", exn.getMessage(), exn);
		} else if (!errors.isEmpty()) {
			// create a multi status
			MultiStatus multiStatus = new MultiStatus("com.mia.studio.generation.core", IStatus.ERROR, MessageFormat.format(
					Messages.PackageBuilder_ActionCompilationErrorsDetected, errors.size()), null);
			for (Exception ex : errors) {
				multiStatus.add(new Status(IStatus.ERROR, "com.mia.studio.generation.core", ex.getMessage(), ex));
			}
			return multiStatus;
		} else { // errors.size() == 0
			o = Status.OK_STATUS;
		}
		return (IStatus) o;
	}
	
	/**
	 * Reacts, when the plugin model of the given project has been changed: removes obsolete generated folders and
	 * builds the packages of the project which have no generated action folder yet.
	 *
	 * @param project
	 *            The project which changed.
	 *
	 * @return The packages that were built.
	 *
	 * @throws CoreException
	 *             Thrown, if a change is necessary, but cannot be applied.
	 */
	public List<MSArtefact> pluginXMLChanged(IProject project, IProgressMonitor monitor) throws CoreException {
		List<MSArtefact> builtArtefacts = new ArrayList<MSArtefact>();
		IPluginModelBase pluginModel = PluginRegistry.findModel(project);
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
		// 300 units: 100 for the extension notification, 100 for folder removal, then reset to 100
		// per artefact.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 300);
		
		if (scriptor != null) {
			// notify the building of the project
			scriptor.getProjectManager().notifyWorkspacePluginExtensionsChanged(pluginModel.getBundleDescription().getSymbolicName(), subMonitor.newChild(100));
			
			removeObsoleteSourceFolders(project, subMonitor.newChild(100));
			
			// Compile all action files in the project
			List<MSArtefact> artefacts = IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefacts(pluginModel.getBundleDescription().getSymbolicName());
			subMonitor.setWorkRemaining(100 * artefacts.size());
			IContainer actionContainer = IProjectUtils.getGeneratedSourcesFolder(project);
			for (MSArtefact candidate : artefacts) {
				if (candidate instanceof MSPackage) {
					try {
						IFolder caFolder = IActionCompiler.INSTANCE.getCompileActionFolder(actionContainer, candidate.getName(), false);
						// A package is only built when its generated action folder is missing;
						// existing folders count as already built and just consume their 100
						// units.
						if (!caFolder.exists()) {
							// create a new monitor for the build
							// of the package
							buildPackage((MSPackage) candidate, project, subMonitor.newChild(100));
							// add the package in the list
							builtArtefacts.add(candidate);
						} else {
							// already build. avoid re-do it
							subMonitor.worked(100);
						}
					} catch (CompileException ce) {
						throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", ce.getMessage(), ce));
					}
				}
			}
		}
		
		// return List
		return Collections.unmodifiableList(builtArtefacts);
	}
	
	/**
	 * Removes the generated action folders of the project which became obsolete.
	 * 
	 * @throws CoreException
	 *             Thrown, if invoking the compiler fails.
	 */
	public void removeObsoleteSourceFolders(IProject project, IProgressMonitor monitor) throws CoreException {
		// get folders to remove
		List<IFolder> toRemove = IActionCompiler.INSTANCE.getObsoleteActionFolders(project, Collections.<IResource> emptyList());
		if (!toRemove.isEmpty()) {
			SubMonitor subMon = SubMonitor.convert(monitor, toRemove.size() + 1);
			for (IFolder folder : toRemove) {
				IProjectUtils.deleteGeneratedFolder(folder, subMon.newChild(1));
			}
		}
	}
	
	/**
	 * Determines if the current  resource is a package file of **.pkg.
	 *
	 * @param resource
	 *            Resource to check.
	 *
	 * @return <code>true</code> if the resource is a package file.
	 */
	public static boolean isPkg(IResource resource) {
		// Only files qualify, and the extension test is case-sensitive, so "PKG" does not match.
		if ((resource instanceof IFile) && "pkg".equals(resource.getFileExtension())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if the current  resource is a profile file of **.prf.
	 *
	 * @param resource
	 *            Resource to check.
	 *
	 * @return <code>true</code> if the resource is a profile file.
	 */
	public static boolean isPrf(IResource resource) {
		
		if ((resource instanceof IFile) && "prf".equals(resource.getFileExtension())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method that determines if the given IResource identifies a valid artifact file, which is also considered in this
	 * builder.
	 *
	 * @param resource
	 *            IResource to check.
	 *
	 * @return <code>true</code> if the resource is a package or profile file.
	 */
	public boolean isValidArtefactFile(IResource resource) {
		// The IFile check repeats the one inside isPkg and isPrf.
		if (resource instanceof IFile && (isPkg(resource) || isPrf(resource))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the artefact, which represents a specified IResource of the current artefact store in the sense of
	 * "scriptor handling".
	 *
	 * @param artefact
	 *            Artefact to build.
	 * @param monitor
	 *            Monitor to report the progress of the build process.
	 *
	 * @throws CoreException
	 *             Thrown, if building the artefact fails.
	 */
	public void buildArtefact(MSArtefact artefact, IProgressMonitor monitor) throws CoreException {
		// this builder only consider MSGenerationArtefact and subkind
		if (! (artefact instanceof MSGenerationArtefact)) {
			return;
		}
		
		// initialize the status
		IStatus status = Status.OK_STATUS;
		
		// if it is a MSPackage test buildability
		if (artefact instanceof MSPackage) {
			// The project is looked up from the artefact's bundle symbolic name, not taken from
			// the caller.
			status = buildPackage((MSPackage) artefact, IProjectUtils.getProjectBySymbolicName(artefact.getBundleSymbolicName()), monitor);
		}
		
		// throw exception if the status is not ok
		if (!status.isOK()) {
			throw new CoreException(status);
		}
	}
	
	/**
	 * Method that asks the builder for its activity for this class. This builder is active if the bundle of the given
	 * project contains a generation artefact.
	 *
	 * @param project
	 *            {@link IProject} to check for.
	 *
	 * @return <code>true</code> if this builder is active, <code>false</code> otherwise.
	 */
	public boolean isActive(IProject project) {
		// get the linked bundle symbolic name of the given project 
		String bundleSymbolicName = null;
		try {
			bundleSymbolicName = IProjectUtils.getBundleSymbolicName(project);
		} catch (CoreException ce) {
			MiaStudioLogger.logError(ce, MiaStudioGenerationCorePlugin.getDefault());
		}
		
		// filter the valid package project
		if (bundleSymbolicName != null && IGenerationArtefactUtils.INSTANCE.findOneArtefact(true, FilterFactory.allOf(new IArtefactFilter[] {FilterFactory.symbolicName(bundleSymbolicName), IGenerationArtefactUtils.GENERATION_ARTIFACT_FILTER})) != null) {
			return true;
		}
		
		return false;
	}
}
