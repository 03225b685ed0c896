package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * A filter that caches the artefacts excluded and the artefacts accepted by this filter.
 * 
 */
public interface ICachedArtefactFilter extends IArtefactFilter {
	
	/**
	 * @return All the artefacts that have been excluded by the filter
	 */
	List<MSArtefact> getExcludedArtefacts();
	
	/**
	 * @return All the artefacts that have been accepted by the filter
	 */
	List<MSArtefact> getAcceptedArtefacts();

	/**
	 * @return <code>true</code> if at least one artefact has been rejected by the filter. 
	 * It does not imply that the first {@link MSArtefact} called after this call will be not
	 * accepted
	 */
	boolean hasExcludedArtifacts();
	
	/**
	 * Return whether an artefact is excluded or not by the filter.<br/>
	 * @param artefact a non-<code>null</code> {@link MSArtefact}
	 * @return <code>true</code> if the artefact has been previously rejected by the filter,
	 * <code>false</code> otherwise
	 */
	boolean isExcluded(MSArtefact artefact);
	
	/**
	 * Return whether an artefact is accepted by the filter.<br/>
	 * @param artefact a non-<code>null</code> {@link MSArtefact}
	 * @return <code>true</code> if the artefact has been previously accepted by the filter,
	 * <code>false</code> otherwise
	 */
	boolean isAccepted(MSArtefact artefact);
	
	/**
	 * Update cache for a resource
	 * @param resource the given resource
	 */
	void updateCache(final IResource resource);
	
	/**
	 * Update cache for an artefact
	 * @param artefact the given artefact
	 */
	void updateCache(final MSArtefact artefact);
	
}
