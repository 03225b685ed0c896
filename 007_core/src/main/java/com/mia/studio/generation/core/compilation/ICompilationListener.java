package com.mia.studio.generation.core.compilation;

import org.eclipse.core.resources.IResource;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Package;

/**
 * Listener to be notified of the compilation process
 * 
 */
public interface ICompilationListener {
	/**
	 * Called after the compiler has started
	 * 
	 * @param aPackage
	 */
	void packageStarted(Package aPackage);

	/**
	 * Called after the compiler has terminated
	 * 
	 * @param aPackage
	 */
	void packageDone(Package aPackage);

	/**
	 * Called before the compiler starts the generation of the action's code
	 * 
	 * @param anAction
	 */
	void actionStarted(MOFAction anAction);

	/**
	 * Called after the compiler has generated the action's code
	 * 
	 * @param anAction
	 */
	void actionDone(MOFAction anAction);

	/**
	 * Called after the compiler delete an action's code
	 * 
	 * @param anActionResouce
	 */
	void actionRemoved(IResource anActionResouce);
}
