/*
 * Supplies package-level generation statistics for a workspace file. The element is adapted to an
 * IFile and resolved to its MSPackage artefact within the project's bundle. That artefact is
 * loaded through the scriptor into a kernel Package, whose properties feed the base class counts.
 * doGetStatistics puts a line count in front of the inherited list. Load failures of the three
 * caught kinds are logged and give null, so every count then reads 0.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage.statistics;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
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
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import scriptor.generic.kernel.StatisticsProperties;

public class PackageGenerationStatisticsSource extends AbstractGenerationStatisticsSource {

	/**
	 * Nothing is cached, so each call adapts, resolves and loads the package again.
	 */
	@Override
	protected StatisticsProperties getStatisticsProperty(Object element) {

		StatisticsProperties property = null;
		// Elements that cannot be adapted to a file leave the result null instead of raising an
		// error.
		IFile file = IAdapterUtils.adapt(element, IFile.class);

		if (file != null) {
			scriptor.generic.kernel.Package pkg = null;
			MSPackage msPackage;
			try {
				// The cast assumes the artefact registered for this file is a package. The bundle
				// symbolic name of the file's project scopes the lookup.
				msPackage = (MSPackage) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(IProjectUtils.getBundleSymbolicName(file
						.getProject()), file);
				pkg = GenerationViewUtils.loadPackage(IScriptorFactory.INSTANCE.getScriptor(), msPackage);
				// A null package from the loader leaves the properties null, which the base class
				// shows as zeros.
				if (pkg != null)
					property = pkg.getPackageProperties();
			} catch (CoreException e) {
				// Each checked failure is only logged against this plugin, and the method still
				// returns null.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			} catch (InvocationTargetException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			} catch (InterruptedException e) {
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
		}

		return property;
	}

	@Override
	public List<IStatisticsProperty> doGetStatistics(Object element) {

		// Loads the package here for the line count. super.doGetStatistics then loads it again
		// through the same hook.
		StatisticsProperties property = getStatisticsProperty(element);
		List<IStatisticsProperty> returnedValue = new ArrayList<IStatisticsProperty>();
		returnedValue.add(new StatisticsProperty("Line", Messages.PackageStatisticsPropertyPage_LabelLines, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfLines() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/lines.gif"), null)); //$NON-NLS-1$
		// The result has thirteen entries: Line first, then the twelve base rows.
		returnedValue.addAll(super.doGetStatistics(element));
		return returnedValue;
	}

	@Override
	public String getKind() {
		// Kind identifier this source reports for package elements.
		return "pkg"; //$NON-NLS-1$
	}
}
