package com.mia.studio.transformation.ui.jface.internal.search;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;

/**
 * Transformation element match event
 *
 */
public class TransformationElementMatchEvent extends SearchResultEvent {
	
	/**
	 * Generated Serial ID.
     */
	private static final long serialVersionUID = 311792931751002512L;
	
	/**
	 * Set after construction; null until setMatch is called.
	 */
	private TransformationElementMatch fMatch;

	public TransformationElementMatchEvent(ISearchResult searchResult) {
		super(searchResult);
	}
	
	/**
	 * Sets the match instance
	 * @param aMatch
	 * 		the match to set
	 */
	public void setMatch(TransformationElementMatch aMatch) {
		fMatch = aMatch;
	}
	
	/**
	 * @return the match
	 */
	public TransformationElementMatch getMatch() {
		return fMatch;
	}
}
