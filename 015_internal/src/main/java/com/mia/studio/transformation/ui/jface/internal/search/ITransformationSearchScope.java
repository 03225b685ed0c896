package com.mia.studio.transformation.ui.jface.internal.search;

import org.eclipse.core.runtime.CoreException;

/**
 * Search scope of an Transformation search query.
 *
 */
public interface ITransformationSearchScope {
	
	/**
	 * Visits scope targets.
	 * 
	 * @param visitor
	 * 			the visitor
	 * @throws CoreException
	 */
	public void visitUnits(ISearchScopeVisitor visitor) throws CoreException;

}
