/*
 * After a JDT build, this participant looks up the Scriptor project matching the Java project's
 * bundle symbolic name and walks that bundle's workspace artefacts. For each package artefact
 * whose workspace file exists, every action found under the post-JDT marker checks its Java
 * compilation errors. isActive limits the participant to projects with the MIA Studio nature. When
 * getScriptor(false) returns null, nothing is checked. Any exception is logged rather than
 * rethrown, so a failure here does not surface to the build.
 */
package com.mia.studio.generation.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.compilation.IPackageCompiler;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.CompilationParticipant;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Project;

public class MOFActionCompilationParticipant extends CompilationParticipant {
	
	public boolean isActive(final IJavaProject project) {
		return IProjectUtils.hasMiaStudioNature(project.getProject());
	}
	
	public void buildFinished(final IJavaProject javaProject) {
		try {
			// get the related project
			String identifier = IProjectUtils.getBundleSymbolicName(javaProject.getProject());
			// project is assigned once in each branch, so a null Scriptor leaves it null and skips
			// the artefact walk.
			final Project project;
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
			if (scriptor != null) {
				project = scriptor.getProjectManager().getProject(identifier);
			} else {
				project = null;
			}
			
			// look for element in the builder project
			if (project != null) {
				// iterate trough artefacts
				final List<MSArtefact> list = IArtefactUtils.INSTANCE.getWorkspaceArtefacts(identifier);
				for (final Iterator<MSArtefact> ic = list.iterator(); ic.hasNext();) {
					final MSArtefact artefact = ic.next();
					// Only MSPackage artefacts are checked; every other artefact in the list is
					// ignored.
					if (artefact instanceof MSPackage) {
						postJDTAction(project, (MSPackage) artefact);
					}
				}
			}
		} catch (final Exception exception) {
			// log error
			MiaStudioLogger.logError(exception, MiaStudioGenerationCorePlugin.getDefault());
		}
	}
	
	private static void postJDTAction(final Project project, final MSPackage artefact) {
		IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		// A package whose workspace file is null or no longer exists is skipped before any
		// Scriptor package lookup.
		if ((file != null) && file.exists()) {
			scriptor.generic.kernel.Package pkg = project.getPackage(artefact);
			// The Scriptor project may hold no package for this artefact, in which case there is
			// nothing to check.
			if (pkg != null) {
				// check the actions marked to run after the JDT compilation
				Collection<MOFAction> collection = IPackageCompiler.INSTANCE.findActionsByMarker(pkg, "com.mia.studio.generation.core.markers.post_jdt_action", true);
				for (MOFAction next : collection) {
					// Runs once for each action returned for the post_jdt_action marker.
					next.checkJavaCompilationErrors();
				}
			}
		}
	}
}
