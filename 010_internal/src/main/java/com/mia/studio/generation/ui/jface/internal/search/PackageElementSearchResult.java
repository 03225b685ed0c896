/*
 * Collects search matches grouped by their package artefact and keeps a running total of all
 * matches. Each addMatch call stores the match in its package's list, updates the total and
 * synchronously tells every registered listener through a PackageElementMatchEvent. The label and
 * tooltip are both taken from the query's label.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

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

public class PackageElementSearchResult implements ISearchResult {

	/**
	 * A copy-on-write list lets listeners be added or removed while a notification loop runs,
	 * without disturbing that loop.
	 */
	private final List<ISearchResultListener> fListeners = new CopyOnWriteArrayList<ISearchResultListener>();
	private final ISearchQuery fQuery;
	/**
	 * Access to the map is synchronized; the per-package lists inside it are plain ArrayLists.
	 */
	private final Map<MSPackage, List<PackageElementMatch>> fArtifactToMatchMap;
	/**
	 * Counts every addMatch call, including hits equal to one already stored, because the lists do
	 * not remove duplicates.
	 */
	private int fCount;

	public PackageElementSearchResult(ISearchQuery aSearchQuery) {
		fQuery = aSearchQuery;
		fArtifactToMatchMap = Collections
				.synchronizedMap(new HashMap<MSPackage, List<PackageElementMatch>>());
		fCount = 0;
	}

	@Override
	public String getLabel() {
		return fQuery.getLabel();
	}

	@Override
	public String getTooltip() {
		return fQuery.getLabel();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return GenerationImageUtils.getImageDescriptor("icons/full/eview16/logo.gif");
	}

	@Override
	public ISearchQuery getQuery() {
		return fQuery;
	}

	@Override
	public void addListener(ISearchResultListener listener) {
		if (listener != null) {
			fListeners.add(listener);
		}
	}

	@Override
	public void removeListener(ISearchResultListener listener) {
		if (listener != null) {
			fListeners.remove(listener);
		}
	}

	/**
	 * Example: two matches in package A and one in package B give lists of sizes 2 and 1 and a
	 * total of 3. Listeners run on the caller's thread after the count is updated.
	 */
	public void addMatch(PackageElementMatch match) {
		List<PackageElementMatch> list = fArtifactToMatchMap.get(match
				.getArtifact());
		if (list == null) {
			list = new ArrayList<PackageElementMatch>();
			fArtifactToMatchMap.put(match.getArtifact(), list);
		}
		list.add(match);
		fCount += 1;
		notifyMatchFound(match);
	}

	private void notifyMatchFound(PackageElementMatch match) {
		PackageElementMatchEvent event = new PackageElementMatchEvent(this);
		event.setMatch(match);
		for (ISearchResultListener listener : fListeners) {
			listener.searchResultChanged(event);
		}
	}

	/**
	 * Returns a read-only snapshot of the packages that have matches, in hash-map order; later
	 * additions do not show up in it.
	 */
	public List<MSPackage> getAllResults() {
		return Collections.unmodifiableList(new ArrayList<MSPackage>(
				fArtifactToMatchMap.keySet()));
	}

	/**
	 * Returns the stored list itself, so later matches for the package appear in it. An unknown
	 * package gives an immutable empty list.
	 */
	public List<PackageElementMatch> getAllMatches(MSPackage artifact) {
		List<PackageElementMatch> matches = fArtifactToMatchMap.get(artifact);
		if (matches == null) {
			matches = Collections.emptyList();
		}
		return matches;
	}

	/**
	 * Gives 0 for a package without matches instead of failing.
	 */
	public int getMatchesCount(MSPackage artifact) {
		int result = 0;
		List<PackageElementMatch> matches = fArtifactToMatchMap.get(artifact);
		if (matches != null) {
			result = matches.size();
		}
		return result;
	}

	public int getAllMatchesCount() {
		return fCount;
	}
}
