/*
 * Presents every filter returned by AuthorityFilterHelper.allAuthorityFilters() as one cached
 * filter. Each method fetches that collection again and loops over it. accept and the isAccepted,
 * isExcluded and hasExcludedArtifacts tests stop at the first filter that answers true. The
 * artefact lists are merged, while updateCache and visiting are passed on to the members. Members
 * that do not implement ICachedArtefactFilter are skipped by the cache queries and updates.
 */
package com.mia.studio.common.core.artefact.internal.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.ICachedArtefactFilter;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.UniqueEList;

/**
 * A singleton implementation of the {@link ICachedArtefactFilter} interface
 * that delegates its methods calls to the other instances of {@link IArtefactFilter}s.
 * 
 */
public final class GlobalAuthorityFilter
	implements ICachedArtefactFilter {

	/**
	 * The unique instance of this object
	 */
	public static final ICachedArtefactFilter INSTANCE = new GlobalAuthorityFilter();
	
	/**
	 * Private constructor
	 */
	private GlobalAuthorityFilter() {}
	
	@Override
	public boolean accept(MSArtefact artefact) {
		boolean result = false;
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			// Stopping at the first acceptance means later filters, cached ones included, neither
			// see nor record this artefact; with no filters the result is false.
			if (filter.accept(artefact)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void accept(Visitor visitor) {
		// This object itself is never passed to visit; only the member filters are visited.
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			filter.accept(visitor);
		}
	}

	@Override
	public List<MSArtefact> getExcludedArtefacts() {
		// UniqueEList drops an artefact an earlier filter already added, so an artefact cached by
		// two filters appears once, and the result is read-only.
		final List<MSArtefact> artefacts = new UniqueEList<MSArtefact>();
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			if (filter instanceof ICachedArtefactFilter) {
				artefacts.addAll(((ICachedArtefactFilter) filter).getExcludedArtefacts());
			}
		}
		return Collections.unmodifiableList(artefacts);
	}

	@Override
	public List<MSArtefact> getAcceptedArtefacts() {
		final List<MSArtefact> artefacts = new UniqueEList<MSArtefact>();
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			if (filter instanceof ICachedArtefactFilter) {
				artefacts.addAll(((ICachedArtefactFilter) filter).getAcceptedArtefacts());
			}
		}
		return Collections.unmodifiableList(artefacts);
	}

	@Override
	public boolean hasExcludedArtifacts() {
		boolean result = false;
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			// Non-cached filters count as having excluded nothing.
			if (filter instanceof ICachedArtefactFilter
				&& ((ICachedArtefactFilter) filter).hasExcludedArtifacts()) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean isExcluded(MSArtefact artefact) {
		boolean result = false;
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			if (filter instanceof ICachedArtefactFilter
				&& ((ICachedArtefactFilter) filter).isExcluded(artefact)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean isAccepted(MSArtefact artefact) {
		boolean result = false;
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			if (filter instanceof ICachedArtefactFilter
				&& ((ICachedArtefactFilter) filter).isAccepted(artefact)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void updateCache(IResource resource) {
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			// Each cached member clears the entry, so none of them answers from an old verdict for
			// this resource.
			if (filter instanceof ICachedArtefactFilter) {
				((ICachedArtefactFilter) filter).updateCache(resource);
			}
		}
	}

	@Override
	public void updateCache(MSArtefact artefact) {
		for (IArtefactFilter filter : AuthorityFilterHelper.allAuthorityFilters()) {
			if (filter instanceof ICachedArtefactFilter) {
				((ICachedArtefactFilter) filter).updateCache(artefact);
			}
		}
	}

}
