/*
 * Gives the artefact catalog two merged lists, one for installed target artefacts and one for
 * workspace artefacts. Each list holds packages first, then profiles. Both methods copy into a new
 * ArrayList, so callers can change the result without changing the registries' own lists.
 */
package com.mia.studio.generation.core.internal.registries;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of a catalog contribution.
 */
public final class CatalogContribution implements ICatalogContribution {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution#getTargetArtefacts()
	 */
	public List<MSArtefact> getTargetArtefacts() {
		List<MSArtefact> result = new ArrayList<MSArtefact>();
		// Touching INSTANCE the first time runs the registry's constructor, which reads every
		// extension contribution before this list is filled.
		result.addAll(GenerationPackageRegistry.INSTANCE.getTargetMSPackages());
		result.addAll(GenerationProfileRegistry.INSTANCE.getTargetMSProfiles());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution#computeWorkspaceArtefacts()
	 */
	public List<MSArtefact> computeWorkspaceArtefacts() {
		List<MSArtefact> result = new ArrayList<MSArtefact>();
		// The workspace package list is rebuilt from the workspace plug-in models on every call,
		// so edits to plugin.xml show up on the next computation.
		result.addAll(GenerationWSPackageRegistry.INSTANCE.getWorkspaceMSPackages());
		result.addAll(GenerationWSProfileRegistry.INSTANCE.getWorkspaceMSProfiles());
		return result;
	}

}
