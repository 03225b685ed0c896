/*
 * Once JDT finishes building a project, checks each transformation artefact of that project for
 * Java compilation errors. isActive limits this to projects with the Mia Studio nature.
 * buildFinished looks up the scriptor project by the bundle symbolic name and passes each
 * transformation artefact of that bundle to postJDTAction. postJDTAction resolves the artefact's
 * unit and hands it to BuildHelper.checkJavaCompilationErrors. Any failure is logged rather than
 * thrown.
 */
package com.mia.studio.transformation.core.internal.builder;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.CompilationParticipant;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectUnit;

/**
 * Java compilation participant that processes Services compilation. 
 * <br/><br/>
 * {@link CompilationParticipant} are executed each time a {@link org.eclipse.core.resources.IProject} is compiled in eclipse
 *
 */
public class ServiceJDTCompilationParticipant extends CompilationParticipant {
	
    /* (non-Javadoc)
	 * @see org.eclipse.jdt.core.compiler.CompilationParticipant#buildFinished(org.eclipse.jdt.core.IJavaProject)
	 */
	@Override
	public void buildFinished(IJavaProject project) {
	    try {
	    	String symbolicName = IProjectUtils.getBundleSymbolicName(project.getProject());
	    	Project miaProject = null;
	    	Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor(false);
	    	// When no scriptor is returned, miaProject stays null and no artefact is checked.
	    	if(scriptor != null)
	    		miaProject = scriptor.getProjectManager().getProject(symbolicName);
	    	if(miaProject != null){
	    		List<MSArtefact> artefacts = ITransformationArtefactUtils.INSTANCE.getWorkspaceArtefacts(symbolicName);
	    		for(MSArtefact artefact : artefacts){
	    			// Other artefact types in the bundle's list are skipped, since only
	    			// transformation artefacts get units checked here.
	    			if(artefact instanceof MSTransformationArtefact){
	    				postJDTAction(miaProject, (MSTransformationArtefact) artefact);
	    			}
	    		}
	    	}
	    }catch (Exception ex) {
			MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
			// PB here we cant rethrow an exception we just need to catch and log it.
	    }
	}

	private static void postJDTAction(final Project miaProject, final MSTransformationArtefact artefact) {
		IFile actionFile = ITransformationArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		// An artefact whose workspace file is absent or no longer exists is skipped without
		// looking up its unit.
		if (actionFile != null && actionFile.exists()) {
			ProjectUnit projectUnit = null;
			try {
				projectUnit = miaProject.getUnit(artefact);
			} catch (CoreException ex) {
				// A failed unit lookup only logs a warning and leaves projectUnit null, so the
				// loop in buildFinished goes on to the remaining artefacts.
				MiaStudioLogger.logWarning(ex, MiaStudioTransformationCorePlugin.getDefault());
			}
			if (projectUnit != null) {
				BuildHelper.checkJavaCompilationErrors(projectUnit);
			}
		}
	}

	@Override
	public boolean isActive(IJavaProject project) {
		return IProjectUtils.hasMiaStudioNature(project.getProject());
	}
}
