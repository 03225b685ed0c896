/*
 * Source of packages for a search: each implementation passes every package it covers, already
 * read, to a visitor.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import org.eclipse.core.runtime.CoreException;

public interface IPackageElementSearchScope {

	void visitPackages(ISearchScopeVisitor visitor) throws CoreException;

}
