/*
 * Filters artefacts against one scriptor's metamodel repository, holding the scriptor only weakly
 * so the filter does not keep it alive.
 */
package com.mia.studio.generation.core.artefact.utils.internal;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.lang.ref.WeakReference;

import scriptor.generic.Scriptor;

/**
 * IArtefactFilter for generation artefact.
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class GenerationAuthorityFilter extends IArtefactFilter.Default {

	private final WeakReference<Scriptor> fScriptor;

	public GenerationAuthorityFilter(Scriptor aScriptor) {
		this.fScriptor = new WeakReference(aScriptor);
	}

	public boolean accept(MSArtefact artefact) {
		boolean result = true;
		Scriptor scriptor = fScriptor.get();
		// Once the scriptor has been garbage-collected, every artefact is rejected.
		if(scriptor == null) {
			result = false;
		} else {
			// Artefacts other than generation artefacts pass unchecked; a generation artefact
			// passes only if its metamodel name resolves in the repository.
			if(artefact instanceof MSGenerationArtefact) {
				final String metamodelName = ((MSGenerationArtefact)artefact).getMetamodelName();
				result = scriptor.getMetaModelRepository().getMetamodel(metamodelName) != null;
			}

		}
		return result;
	}

	// Returns the weak reference itself, not the scriptor.
	public Object getAuthority() {
		return fScriptor;
	}
}
