/*
 * Receives each package artefact of a scope with its loaded package model; a CoreException thrown
 * here propagates out of visitPackages and ends the visit.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import org.eclipse.core.runtime.CoreException;

import scriptor.generic.packages.BasicPackage;

public interface ISearchScopeVisitor {

	void visitPackage(MSPackage artifact, BasicPackage pkgInstance)
			throws CoreException;

}
