package com.mia.studio.common.artefact.metamodel.catalog;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

/**
 * This Interface contributes to the artefacts catalog
 * Via the "catalog_contribution" contribution point
 * 
 *
 */
public interface ICatalogContribution {
	
	/**
	 * Returns a list of target artefacts that can be used by the studio tools.
	 */
	public List<MSArtefact> getTargetArtefacts();

	/**
	 * Creates a list of artefacts existing in the current workspace,
	 * not necessarily belonging to the target platform
	 * 
	 * This list may be long to compute as it aggregates the content
	 * of various projects of the workspace. Its result is cached.
	 */
	public List<MSArtefact> computeWorkspaceArtefacts();
	
}
