package com.mia.studio.transformation.ui.jface.internal.search;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;

/**
 * Transformation search result.
 * 
 *
 */
public class TransformationSearchResult implements ISearchResult {
	
	/**
	 * A copy-on-write list lets listeners be added or removed while a notification loop is
	 * running.
	 */
	private final List<ISearchResultListener> fListeners = new CopyOnWriteArrayList<ISearchResultListener>();
	private final ISearchQuery fQuery;
	private final Map<MSTransformationArtefact, List<TransformationElementMatch>> fArtifactToMatchMap; 
	private int fCount;
	
	public TransformationSearchResult(ISearchQuery aSearchQuery) {
		fQuery = aSearchQuery;
		// Access to single map calls is synchronized, but the match lists inside the map are plain
		// ArrayLists.
		fArtifactToMatchMap = Collections.synchronizedMap(new HashMap<MSTransformationArtefact, List<TransformationElementMatch>>());
		fCount = 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#getLabel()
	 */
	public String getLabel() {
		return fQuery.getLabel();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#getTooltip()
	 */
	public String getTooltip() {
		return fQuery.getLabel();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return TransformationImageUtils.getImageDescriptor("icons/full/eview16/logo.gif"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#getQuery()
	 */
	public ISearchQuery getQuery() {
		return fQuery;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#addListener(org.eclipse.search.ui.ISearchResultListener)
	 */
	public void addListener(ISearchResultListener listener) {
		if (listener != null) {
			fListeners.add(listener);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchResult#removeListener(org.eclipse.search.ui.ISearchResultListener)
	 */
	public void removeListener(ISearchResultListener listener) {
		if (listener != null) {
			fListeners.remove(listener);
		}
	}
	
	/**
	 * Adds the given match to this result.
	 * 
	 * @param match
	 * 		the element match
	 */
	public void addMatch(TransformationElementMatch match) {
		// The get-then-put sequence is not atomic as a whole, so concurrent adds for a new
		// artifact may create two lists and lose matches.
		List<TransformationElementMatch> list = fArtifactToMatchMap.get(match.getArtifact());
		if (list == null) {
			list = new ArrayList<TransformationElementMatch>();
			fArtifactToMatchMap.put(match.getArtifact(), list);
		}
		list.add(match);
		// The total count is kept separately from the per-artifact lists and is never decremented.
		fCount++;
		notifyMatchFound(match);
	}
	
	/**
	 * Notifies result listeners that a match has been found
	 * @param match
	 * 		the match
	 */
	private void notifyMatchFound(TransformationElementMatch match) {
		// Each match sends its own event, carrying that match, to every listener.
		TransformationElementMatchEvent event = new TransformationElementMatchEvent(this);
		event.setMatch(match);
		for (ISearchResultListener listener : fListeners) {
			listener.searchResultChanged(event);
		}
	}
	
	/**
	 * Returns all artifacts which match the query in this result.
	 * 
	 * @return the artifacts
	 */
	public List<MSTransformationArtefact> getAllResults() {
		// A snapshot of the artifacts; the order follows the hash map and is not fixed.
		return Collections.unmodifiableList(new ArrayList<MSTransformationArtefact>(fArtifactToMatchMap.keySet()));
	}
	
	/**
	 * Returns all match of the given artefact.
	 * 
	 * @param artefact 
	 * 		A transformation artefact
	 * 
	 * @return the list of match elements
	 */
	public List<TransformationElementMatch> getAllMatches(MSTransformationArtefact artefact) {
		// Returns the live internal list, or an immutable empty list when the artifact has no
		// matches.
		List<TransformationElementMatch> matches = fArtifactToMatchMap.get(artefact);
		if (matches == null) {
			matches = Collections.emptyList();
		}
		return matches;
	}
	
	/**
	 * Returns the number of match elements found in the given artefact.
	 * 
	 * @return the number of matches
	 */
	public int getMatchesCount(MSTransformationArtefact artefact) {
		int result = 0;
		List<TransformationElementMatch> matches = fArtifactToMatchMap.get(artefact);
		if (matches != null) {
			result = matches.size();
		}
		return result;
	}
	
	/**
	 * Returns the count of all match instances
	 * @return the matches count
	 */
	public int getAllMatchesCount() {
		return fCount;
	}
}
