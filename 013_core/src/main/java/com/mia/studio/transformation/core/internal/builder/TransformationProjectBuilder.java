package com.mia.studio.transformation.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.compilation.internal.exported.ITransformationProjectBuilder;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.artefact.utils.TransformationFilterFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.util.ArrayList;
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
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.Project;

/**
 * Builder registered as OSGi service that builds the transformation artefacts of a project
 *
 */
public class TransformationProjectBuilder implements ITransformationProjectBuilder{
	
	/**
	 * Every new instance registers itself as the builder service, so creating more than one
	 * registers more than one.
	 */
	public TransformationProjectBuilder() {
		OsgiServiceUtils.registerOsgiService(ITransformationProjectBuilder.class, MiaStudioTransformationCorePlugin.getContext(), this);
	}
	/**
	 * Handles the deletion of an artefact file.
	 * <br/><br/>
	 * @param resource
	 * @param monitor
	 * @throws CoreException
	 */
	public void artefactDeleted(final IResource resource, final IProgressMonitor monitor) throws CoreException {
		
		// Resources that are not artefact files are ignored, with no error.
		if (isValidArtefactFile(resource)) {
			try {
				final SubMonitor subMon = SubMonitor.convert(monitor);
				final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
				
				//unregister the artefact using workspace model
				ITransformationArtefactUtils.INSTANCE.unregisterArtefact(resource);
				
				if(scriptor != null){
					// Gives the notification all the remaining work; removeObsoleteSourceFolders
					// then gets what is left of the monitor.
					subMon.setWorkRemaining(100);
					scriptor.getProjectManager().notifyWorkspaceArtefactDeleted(resource, subMon);
				}
				
				// Run after the artefact is unregistered, so sources belonging to the deleted
				// artefact count as obsolete.
				removeObsoleteSourceFolders(resource.getProject(), subMon);
			} catch (CoreException e) {
				throw e;
			} catch (Exception e) {
				// Non-CoreException failures are wrapped, so callers only ever see CoreException.
				throw new CoreException(new Status(
						IStatus.ERROR,
						"com.mia.studio.transformation.core",
						e.getMessage(), e));
			}
		}
	}

	/**
	 * Registers an added artefact file and builds it if needed.
	 * 
	 * @param resource
	 * @param monitor
	 * @throws CoreException
	 */
	public void artefactAdded(final IResource resource,
			final IProgressMonitor monitor) throws CoreException {
		
		if (!isValidArtefactFile(resource)) {
			return;
		}
		try {
			final MSTransformationArtefact artefact = ITransformationArtefactUtils.INSTANCE.registerNewArtefact(resource);
			final SubMonitor subMonitor = SubMonitor.convert(monitor);
			// The plugin.xml pass may already build the new artefact. Its result is used to avoid
			// building it twice.
			List<MSArtefact> builtArtefacts = pluginXMLChanged(resource.getProject(), subMonitor);
			
			//build the new artefact if not already built in pluginXMLChanged()
			if((artefact instanceof MSRuleSet || artefact instanceof MSServiceSet) && artefact.getBundleSymbolicName() != null && artefact.getName() != null ){
				String bundleSymbolicName = artefact.getBundleSymbolicName();
				String logicalName = artefact.getName();
				boolean built = false;
				for (MSArtefact builtArtefact : builtArtefacts) {
					// Matching uses the bundle symbolic name plus the logical name, not object
					// identity, because the built list holds artefacts looked up again from the
					// workspace.
					built = bundleSymbolicName.equals(builtArtefact.getBundleSymbolicName()) && logicalName.equals(builtArtefact.getName());
					if (built)  {
						break;
					}
				}
				
				IStatus buildStatus = Status.OK_STATUS;
				if(!built) {
					subMonitor.setWorkRemaining(50);
					buildArtefact(artefact, subMonitor.newChild(50));
				}
				
				// buildStatus is never reassigned, so this branch never logs; build failures come
				// through buildArtefact as CoreException.
				if (!buildStatus.isOK()) {
					MiaTransformationPlugin.getDefault().getLog().log(buildStatus);
				}
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.mia.studio.transformation.core", e
							.getMessage(), e));
		}
	}
	
	/**
	 * Handle the change on the artefact
	 * <br/>
	 * <b> only </b> the recompilation is launched
	 * <br/><br/>
	 * @param artefact
	 * @param timestamp
	 * @param project
	 * @param monitor
	 */
	public void artefactChanged(MSArtefact artefact, long timestamp,
			IProject project, IProgressMonitor monitor)
			throws CoreException {
		
		// Other artefact kinds return without error.
		if (!(artefact instanceof MSTransformationArtefact)) {
			return; //silently ignore since this builder is about transformation only
		}
		
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
		
		if (scriptor != null) {
			scriptor.getProjectManager().notifyWorkspaceArtefactChanged((MSTransformationArtefact) artefact,
					System.currentTimeMillis(), monitor);
		}
		
		// A rebuild runs even when the Scriptor is unavailable and no change is notified.
		IStatus status = Status.OK_STATUS;
		if(artefact instanceof MSRuleSet){
			status = BuildHelper.buildRuleSet((MSRuleSet) artefact, monitor);
		}else if(artefact instanceof MSServiceSet){
			status = BuildHelper.buildServiceSet((MSServiceSet) artefact, monitor);
		}else if(artefact instanceof MSTransformationScenario){
			status = BuildHelper.buildScenario((MSTransformationScenario) artefact, monitor);
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}
	}

	/**
	 * Handle the change operated on the plugin.xml of the project.
	 * <br/>
	 * <br/>
	 * The change of the project implies to look for already existing rule sets
	 * and service sets and verify if the corresponding action have already been
	 * generated, and in case of no, generate them at once.
	 * <br/><br/>
	 * @param project
	 * @param monitor
	 * @return list of built artefacts
	 * 
	 * @throws CoreException
	 */
	public List<MSArtefact> pluginXMLChanged(IProject project, IProgressMonitor monitor) throws CoreException {
		
		List<MSArtefact> builtArtefacts = new ArrayList<MSArtefact>();
		
		// Find the bundle description that results from the plugin things.
		IPluginModelBase pluginModel = PluginRegistry.findModel(project);
		BundleDescription bundleDescription = null;
		
		if (pluginModel != null)
			bundleDescription = pluginModel.getBundleDescription();
		
		final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
		// Budget of 300: 100 for notification, 100 for cleanup, 100 for builds. setWorkRemaining
		// then scales the build share, for example 4 artefacts give 400 units, 100 each.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 300);
		
		/*
		 * Update the whole model, since the plugin things of the manifest may
		 * have changed.
		 */
		if (scriptor != null && bundleDescription != null) {
			scriptor.getProjectManager().notifyWorkspacePluginExtensionsChanged(bundleDescription.getSymbolicName(), subMonitor.newChild(100));
			// Just to make sure that a source corresponding to previous rule/service sets that don't
			// have relation anymore in current plugin.xml is wiped out at once
			removeObsoleteSourceFolders(project, subMonitor.newChild(100));
			List<MSArtefact> artefacts = ITransformationArtefactUtils.INSTANCE.getWorkspaceArtefacts(pluginModel.getBundleDescription().getSymbolicName());
			subMonitor.setWorkRemaining(100 * artefacts.size());
			final IContainer actionContainer = IProjectUtils.getGeneratedSourcesFolder(project);
			for (MSArtefact candidate : artefacts) {
				// Only rule sets and service sets have compiled action folders; scenarios are
				// never built here.
				if ((candidate instanceof MSRuleSet) || (candidate instanceof MSServiceSet)) {
					try {
						IFolder caFolder = scriptor.getProjectManager().getActionCompiler()
											.getCompileActionFolder(actionContainer, candidate.getName(), false);
						// A missing action folder is taken as "not built yet". An existing folder
						// is skipped, even if its content is out of date.
						if (!caFolder.exists()) {
							buildArtefact(candidate, subMonitor.newChild(100));
							builtArtefacts.add(candidate);
						} else {
							subMonitor.worked(100);
						}
						
					} catch (Exception e) {
						// The first failing artefact aborts the loop; artefacts built before it
						// stay built.
						throw new CoreException(new Status(IStatus.ERROR,
								"com.mia.studio.transformation.core", e
										.getMessage(), e));
					}
					
				}
			}
		}
		return Collections.unmodifiableList(builtArtefacts);
	}

	public void removeObsoleteSourceFolders(IProject project, IProgressMonitor monitor) throws CoreException {
		String symbolicName = IProjectUtils.getBundleSymbolicName(project);
		IContainer actionFolder = IProjectUtils.getGeneratedSourcesFolder(project);
		if (actionFolder != null && actionFolder.isAccessible()) {
			// Calls getScriptor() with no argument, unlike the other calls that pass false. The
			// folder must be accessible, or the cleanup is skipped.
			Project miaProject = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().getProject(symbolicName);
			if (miaProject != null) {
				BuildHelper.removeObsoleteSources(miaProject, monitor);
			}
		}
	}
	
	/**
	 * Returns if the resource is a rule set, scenario or service set file
	 * that represents the artefact itself.
	 * <br/><br/>
	 * @param resource
	 * @return
	 */
	public boolean isValidArtefactFile(IResource resource) {
		if (!(resource instanceof IFile)) {
			return false;
		}
		// Only rule set, scenario or service set files qualify, judged by BuildHelper checks.
		if (!BuildHelper.isRst(resource) && !BuildHelper.isScn(resource) && !BuildHelper.isSst(resource)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Re/Builds the corresponding action of the artifact according to its type.
	 * @param artefact
	 * @param monitor the progress monitor 
	 * @throws CoreException 
	 */
	public void buildArtefact(MSArtefact artefact, IProgressMonitor monitor) throws CoreException {
		// Non-transformation artefacts are ignored, with no error.
		if (artefact instanceof MSTransformationArtefact) {
			IStatus status = Status.OK_STATUS;
			if (artefact instanceof MSRuleSet) {
				status = BuildHelper.buildRuleSet((MSRuleSet) artefact, monitor);
				
			} else if (artefact instanceof MSServiceSet) {
				status = BuildHelper.buildServiceSet((MSServiceSet) artefact, monitor);
				
			} else if (artefact instanceof MSTransformationScenario) {
				status = BuildHelper.buildScenario((MSTransformationScenario) artefact, monitor);
			}
			
			// Any status that is not OK, warnings included, is thrown as an error.
			if (!status.isOK()) {
				throw new CoreException(status);
			}
		}
	}

	@Override
	public boolean isActive(IProject project) {
		String symbolicName = null;
		try {
			symbolicName = IProjectUtils.getBundleSymbolicName(project);
		} catch (CoreException ex) {
			// If the symbolic name cannot be read, the error is logged and the builder reports
			// inactive.
			MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
		}
		if (symbolicName != null) {
			// Active only when at least one transformation artefact with this bundle symbolic name
			// is found.
			MSArtefact candidate = ITransformationArtefactUtils.INSTANCE.findOneArtefact(true, 
					FilterFactory.allOf(new IArtefactFilter[] {
						FilterFactory.symbolicName(symbolicName),
						TransformationFilterFactory.isTransformationArtefact()
					}));
			if (candidate != null){ 
				return true;
			}
		}
		return false;
	}
}
