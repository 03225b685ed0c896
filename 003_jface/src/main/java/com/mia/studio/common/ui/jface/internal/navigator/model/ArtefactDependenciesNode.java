/*
 * Container node for a project's Mia-Studio dependencies, tied to a plugin bundle.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model;

import org.eclipse.core.runtime.CoreException;

public interface ArtefactDependenciesNode extends NodeContainer {

    String LABEL = "Mia-Studio Dependencies"; //$NON-NLS-1$

    String getBundleSymbolicName() throws CoreException;
}
