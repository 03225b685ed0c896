/*
 * Contract for generating output from a basic package, with failures reported as a CoreException
 * carrying the cause.
 */
package com.mia.studio.generation.core.compile.application.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.packages.BasicPackage;

public interface IGenerateOperation {
	
	public void generate(BasicPackage mainPackage, IProgressMonitor monitor) throws CoreException;

}
