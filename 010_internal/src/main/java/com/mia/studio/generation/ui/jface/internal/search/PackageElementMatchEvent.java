/*
 * Search-result change event that carries one match; PackageElementSearchResult sets the newly
 * added match on a new event before passing it to each listener.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;

public class PackageElementMatchEvent extends SearchResultEvent {
	
	private static final long serialVersionUID = 311792931751002512L;

	private PackageElementMatch fMatch;

	public PackageElementMatchEvent(ISearchResult searchResult) {
		super(searchResult);
	}

	public void setMatch(PackageElementMatch aMatch) {
		fMatch = aMatch;
	}

	public PackageElementMatch getMatch() {
		return fMatch;
	}

}
