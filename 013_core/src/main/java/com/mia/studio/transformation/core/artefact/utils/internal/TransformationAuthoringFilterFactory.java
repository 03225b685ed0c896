/*
 * Creates, as an Eclipse executable extension, a new TransformationAuthorityFilter bound to the
 * scriptor returned by IScriptorFactory.INSTANCE each time create() is called.
 */
package com.mia.studio.transformation.core.artefact.utils.internal;

import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * The Authoring Filter Factory.
 */
public class TransformationAuthoringFilterFactory implements IExecutableExtensionFactory {

	@Override
	public Object create() throws CoreException {
		return new TransformationAuthorityFilter(IScriptorFactory.INSTANCE.getScriptor());
	}

}
