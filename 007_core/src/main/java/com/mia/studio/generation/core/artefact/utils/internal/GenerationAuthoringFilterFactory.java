/*
 * Lets the Eclipse extension registry build a generation authority filter; each create call makes
 * a new filter bound to the scriptor the shared factory returns.
 */
package com.mia.studio.generation.core.artefact.utils.internal;

import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * IExecutableExtensionFactory for GenerationAuthorityFilter
 * 
 */
public class GenerationAuthoringFilterFactory implements IExecutableExtensionFactory {

	public Object create() throws CoreException {	
		return new GenerationAuthorityFilter(IScriptorFactory.INSTANCE.getScriptor());
	}

}
