package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Container node grouping the artefacts declared by a project's bundle, shown under the label
 * "resources".
 */
public interface ArtefactContainerNode extends NodeContainer {

    /**
     * The label of the artefact elements node is "resources".
     */
    public static final String LABEL = "resources"; //$NON-NLS-1$

    /**
     * 
     * @return the name of the plugin bundle that declares the elements
     * @throws CoreException
     *             thrown in case of error in accessing the bundle
     * @see ArtefactContainerNode#getProject()
     */
    String getBundleSymbolicName() throws CoreException;

    /**
     * For an ArtefactContainerNode, one can ask to get the Artefact resources.
     * This returns a fully populated List of MSArtefact instances.
     * 
     * @return the List of MSArtefact instances declared by this node
     * @throws CoreException
     *             thrown in case of error in accessing the bundle resources
     * @see #getProject()
     */
    List<MSArtefact> getArtefacts() throws CoreException;

    /**
     * 
     * @return the IProject where this node is contained if any, or
     *         <code>null</code> if this node is not contained in a IProject.
     */
    public IProject getProject();

    /**
     * 
     * @return the text to display for the node
     */
    String getDisplayString();
}
