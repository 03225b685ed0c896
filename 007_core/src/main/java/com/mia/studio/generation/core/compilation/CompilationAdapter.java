package com.mia.studio.generation.core.compilation;

import org.eclipse.core.resources.IResource;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Package;

/**
 * Empty implementation of a compilation listener
 * 
 */
public class CompilationAdapter implements ICompilationListener {
    /**
	 * This implementation does nothing
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationListener#packageStarted(scriptor.generic.kernel.Package)
	 */
    public void packageStarted(Package aPackage) {
    }

    /**
	 * This implementation does nothing
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationListener#packageDone(scriptor.generic.kernel.Package)
	 */
    public void packageDone(Package aPackage) {
    }

    /**
	 * This implementation does nothing
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationListener#actionStarted(scriptor.generic.kernel.MOFAction)
	 */
    public void actionStarted(MOFAction anAction) {
    }

    /**
	 * This implementation does nothing
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationListener#actionDone(scriptor.generic.kernel.MOFAction)
	 */
    public void actionDone(MOFAction anAction) {
    }

    /**
	 * This implementation does nothing
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationListener#actionRemoved(org.eclipse.core.resources.IResource)
	 */
    public void actionRemoved(IResource anActionResouce) {
    }
}
