package com.mia.studio.transformation.ui.jface.internal.search;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import org.eclipse.core.runtime.CoreException;

import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Visitor functional interface. 
 *
 */
public interface ISearchScopeVisitor {
	
	/**
	 * Visits the given transformation artifact and its materialized unit (optional).
	 * 
	 * @param wsArtefact
	 * 			  the workspace artifact to visit
	 * @param artefactUnit
	 * 			  the transformation artifact unit, may be null
	 * @throws CoreException
	 */
	public void visitUnit(MSTransformationArtefact wsArtefact, BasicProjectUnit artefactUnit) throws CoreException;

}
