package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Node linking one workspace file to the artefact it holds. getFile may return null, and
 * DeleteAction then skips the delete.
 */
public interface ArtefactFileNode extends NodeContainer {

    /**
     * Property name to set on IResource to indicate the bidirectional link.
     * 
     * @see #getArtefact()
     * @see #getFile()
     */
    QualifiedName LINK_PROPERTY = new QualifiedName(ArtefactFileNode.class.getName(), "linkWithWorkspaceFile"); //$NON-NLS-1$

    /**
     * 
     * @return the MSArtefact node associated to the resource, may be built
     *         automatically if automatic creation is possible
     */
    MSArtefact getArtefact();

    /**
     * 
     * @return the underlying resource if any
     */
    IFile getFile();

    /**
     * 
     * @return the container of the ArtefactFileNode instance, defined by the
     *         Adapter corresponding to the type of the contained element.
     */
    ArtefactContainerNode getParent();
}
