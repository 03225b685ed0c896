/*
 * Supplies project-level statistics for an IProject. It lists the packages accessible from the
 * project's bundle, loads the first one through the scriptor, and takes the kernel Project that
 * package belongs to. That project's properties feed the base class counts. The project and its
 * properties are cached in fields: once fProperty is set, later calls return it without looking at
 * the element. doGetStatistics runs the hook first so that fProject is filled, then puts package
 * and profile counts in front of the inherited rows.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage.statistics;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;
import com.mia.studio.common.ui.jface.internal.propertypage.StatisticsProperty;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.StatisticsProperties;

public class ProjectGenerationStatisticsSource extends AbstractGenerationStatisticsSource {

	/**
	 * Set as a side effect of getStatisticsProperty. doGetStatistics reads it to count packages
	 * and profiles.
	 */
	private Project fProject;
	/**
	 * Cached result. While it stays null, for example after a failed load, each call tries the
	 * load again.
	 */
	private StatisticsProperties fProperty = null;

	@Override
	protected StatisticsProperties getStatisticsProperty(Object element) {

		// Loads only when nothing is cached and the element is a project. Otherwise it returns the
		// cached value, which may be null.
		if ((fProperty == null) && (element instanceof IProject)) {

			IProject project = (IProject) element;
			List<MSPackage> packages;

			try {
				String symbolicName = IProjectUtils.getBundleSymbolicName(project);
				packages = IGenerationArtefactUtils.INSTANCE.computeAccessiblePackages(symbolicName, null);
				// A bundle with no accessible packages leaves fProject unset, so all counts become
				// 0.
				if (!packages.isEmpty()) {
					// Any one loaded package is enough to reach its owning kernel project, so only
					// the first is loaded.
					scriptor.generic.kernel.Package pkg = GenerationViewUtils.loadPackage(IScriptorFactory.INSTANCE.getScriptor(), packages.get(0));
					if (pkg != null)
						fProject = pkg.getProject();
				}
				// Also covers an fProject left from an earlier call whose properties read was
				// never cached.
				if (fProject != null)
					fProperty = fProject.getProjectProperties();
			} catch (CoreException e) {
				// Failures are logged and leave the fields as they were, so the next call retries.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			} catch (InvocationTargetException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			} catch (InterruptedException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		}
		return fProperty;
	}

	@Override
	public List<IStatisticsProperty> doGetStatistics(Object element) {

		List<IStatisticsProperty> returnedValue = new ArrayList<IStatisticsProperty>();
		// The return value is ignored: the call is made only so that fProject is set before it is
		// read below. The later super call returns the cached fProperty without loading again.
		getStatisticsProperty(element);

		int nbProfiles = 0;
		int nbPackages = 0;

		if (fProject != null) {
			// Counts the packages held by the kernel project, not the accessible list used for
			// loading.
			nbPackages = fProject.getListPackages(false).size();
			// Profiles are exposed only as an iterator, so they are counted by walking it. Three
			// profiles give three passes and nbProfiles 3.
			Iterator<Profile> iterator = fProject.getProfiles();
			while (iterator.hasNext()) {
				nbProfiles++;
				iterator.next();
			}
		}
		returnedValue.add(new StatisticsProperty("Package", Messages.GenerationProjectStatisticsSource_labelPackage, //$NON-NLS-1$
				Integer.toString(nbPackages), GenerationImageUtils.getImage("icons/full/obj16/package_obj.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Profile", Messages.GenerationProjectStatisticsSource_labelProfile, //$NON-NLS-1$
				Integer.toString(nbProfiles), GenerationImageUtils.getImage("icons/full/obj16/profile.gif"), null)); //$NON-NLS-1$

		// The result has fourteen entries: Package, Profile, then the twelve base rows.
		returnedValue.addAll(super.doGetStatistics(element));

		return returnedValue;
	}

	@Override
	public String getKind() {
		// Kind identifier this source reports for project elements.
		return "prj"; //$NON-NLS-1$
	}
}
