/*
 * Supplies rule and service counts for a rule-set file selection. getBundleSymbolicName adapts the
 * selected element to IFile, stores it in the file field, and derives the bundle symbolic name
 * from the file's project. The count methods then load the scriptor project for that bundle and
 * look up the RuleSet for the file's workspace artefact, caching it. getBundleSymbolicName must
 * run first, because getRuleSet does nothing while file is null.
 */
package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectLoadingHandler;
import scriptor.trans.rules.RuleSet;

/**
 * An implementation of {@link ITransformationStatisticsSource} supporting selections of type {@link IFile}.
 * 
 */

public class RuleSetTransformationStatisticsSource extends
		AbstractTransformationStatisticsSource {

	/**
	 * Assigned only while null, so once loaded it is reused for every later call.
	 */
	private RuleSet ruleSet;
	private IFile file = null;

	@Override
	protected int getRulesCount(String bundleSymbolicName) {
		int nbRules = 0;
		if (getRuleSet(bundleSymbolicName) != null) {
			// Counts every sub-element of the root rule; it is 0 when no rule set could be loaded.
			nbRules = ruleSet.getRootRule().getAllSubElementsCount();
		}
		return nbRules;
	}

	@Override
	protected int getServicesCount(String bundleSymbolicName) {
		int nbServices = 0;
		if (getRuleSet(bundleSymbolicName) != null) {
			nbServices = ruleSet.getServices().size();
		}
		return nbServices;
	}

	@Override
	protected String getBundleSymbolicName(Object element) {		
		// Overwritten on each call and null when the element does not adapt, which makes later
		// loads a no-op.
		file = IAdapterUtils.adapt(element,IFile.class);
		String bundleSymbolicName = null;		
		if(file!=null){
		try {
			bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file
					.getProject());
		} catch (CoreException e) {
			// On failure the error is logged and null is returned.
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
		}
		return bundleSymbolicName;
	}

	@Override
	public String getKind() {
		return "rst"; //$NON-NLS-1$
	}

	private RuleSet getRuleSet(String bundleSymbolicName) {
		if (ruleSet == null && file != null) {
			try {
				// The cast assumes the workspace artefact for this file is an MSRuleSet.
				MSRuleSet artefact = (MSRuleSet) ITransformationArtefactUtils.INSTANCE
						.getWorkspaceArtefact(
								bundleSymbolicName,
								file);				
				Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().loadProject(
						bundleSymbolicName, ProjectLoadingHandler.NULL_HANDLER);
							
				// If either lookup yields null, ruleSet stays null and both counts report 0.
				if (project != null && artefact != null) {
					ruleSet = project.getRuleSet(artefact);
				}
			} catch (CoreException e) {
				MiaStudioLogger.logError(e,
						TransformationUiJfacePlugin.getDefault());
			}
		}
		return ruleSet;
	}
}
