/*
 * Hands the Eclipse extension registry the object held in IScriptorFactory.INSTANCE when the
 * registry builds this factory and calls create().
 */
package com.mia.studio.transformation.core.artefact.utils.internal;

import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

public class TransformationAuthoringFilter implements
		IExecutableExtensionFactory {

	public TransformationAuthoringFilter() {
		super();
	}

	/**
	 * Builds nothing; each call returns whatever INSTANCE holds at that moment.
	 */
	public Object create() throws CoreException {
		return IScriptorFactory.INSTANCE;
	}

}
