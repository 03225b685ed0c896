package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Allows to plug in a manager responsible to programmatically build content for
 * some {@link Node}.
 */
public interface ArtefactContentManager {

    /**
     * 
     * @param parentContainer
     *            the element from which a child has to be created
     * @param res
     *            resource child of the parent to create
     * @return the created element
     */
    Node createChildElement(ArtefactFileNode parentContainer, IResource res);

    /**
     * 
     * @param artefact
     *            to check if a content manager is able to provide artefact
     *            specific content for the given artefact
     * @return a flag indicating whether or not a content manager is able to
     *         provide the given artefact
     */
    boolean canHandle(MSArtefact artefact);

    /**
     * 
     * @param element
     *            for which an image is searched for
     * @return a {@link Image} or a default image if the element is not handled
     *         by the content manager
     */
    Image getImage(MSArtefact element);

    /**
     * 
     * @param element
     *            for which a label is searched for
     * @return a {@link StyledString} or a default label if the element is not
     *         handled by the content manager
     */
    StyledString getLabel(MSArtefact element);

    /**
     * Asks the content manager to send any refreshing request before a refresh
     * operation can be performed on given element
     * 
     * @param element
     *            to refresh
     */
    void aboutToRefresh(MSArtefact element);

    /**
     * Call back when a Artefact artefact has been removed
     * 
     * @param artefact
     * @param file
     */
    void artefactFileRemoved(MSArtefact artefact, IFile file);

    /**
     * Opens the artefact behind the given node in an editor.
     */
    void openInEditor(Node node);

    /**
     * Given a {@link Node} and a required adapter type, allows to retrieve it
     * on the {@link Node} if available. For instance, allows to adapt a node to
     * a code unit if available. Should first try to adapt the artefact
     * eventually associated to the ArtefactFileNode and if not successful try
     * to adapt the "real" element inside the content manager.
     * 
     * @param adatbale
     * @param adapterType
     * @return the element adapted from the adapattble instance of null if
     *         adaptation is not possible
     */
    Object adapt(Object adatbale, Class<?> adapterType);

    /**
     * Return the action provider for the given element type in the artefact
     * mean. Some of the content manager provide an action provider that allows
     * to populate the status bar and context menu of the navigator and defines
     * the action to call when a double click occurs.
     */
    CommonActionProvider getActionProvider();

    /**
     * Returns the styled label to show for a dependency node handled by this manager.
     */
    StyledString decorateDependency(ArtefactDependencyNode decorateMe);
}
