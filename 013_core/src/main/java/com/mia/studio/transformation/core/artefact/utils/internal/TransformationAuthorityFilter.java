package com.mia.studio.transformation.core.artefact.utils.internal;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.lang.ref.WeakReference;

import scriptor.trans.Scriptor;
import scriptor.trans.env.EnvironmentManager;

/**
 * Authoring filter for the transformation artifact. It authorizes only the
 * artifacts whose metamodels are registered in the scriptor.
 */
public class TransformationAuthorityFilter extends IArtefactFilter.Default {

	/** The scriptor */
	private final WeakReference<Scriptor> fScriptor;

	/**
	 * Construct a filter with the given scriptor as argument.
	 * 
	 * @param __scriptor
	 *            The scriptor.
	 */
	public TransformationAuthorityFilter(Scriptor __scriptor) {
		super();
		fScriptor = new WeakReference<Scriptor>(__scriptor);
	}

	/**
	 * The authority is the WeakReference object itself, not the scriptor, so two filters built for
	 * the same scriptor give different authorities.
	 */
	@Override
	public Object getAuthority() {
		return fScriptor;
	}

	/**
	 * Filter the transformation artifact regarding the metamodel registered into
	 * the scriptor.
	 */
	public boolean accept(MSArtefact __artefact) {
		// Artefacts that are not transformation artefacts, and ones that list no metamodels, are
		// accepted.
		boolean result = true;

		Scriptor scriptor = fScriptor.get();
		if (scriptor == null) {
			result = false;
		} else if (__artefact instanceof MSTransformationArtefact) {
			EnvironmentManager envMan = scriptor.getEnvironmentManager();
			for (String metamodelName : ((MSTransformationArtefact) __artefact).getMetaModels()) {
				try {
					// Every listed metamodel has to be known to the environment manager; the first
					// unknown one rejects the artefact.
					result = envMan.getMetamodel(metamodelName) != null;
				} catch (IllegalArgumentException e) {
					DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), e.getMessage());
					result = false;
				}
				if (!result) {
					break;
				}
			}
		}
		return result;
	}

}
