package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.DefaultNodeFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A node can be owned by the navigator or by the {@link ArtefactContentManager}
 * .
 */
public interface NodeFactory {

    /**
     * The default instance of the {@link NodeFactory}
     */
    NodeFactory INSTANCE = new DefaultNodeFactory();

    /**
     * 
     * @param project
     *            the project to associate to the new node
     * @return a newly created {@link ArtefactContainerNode}
     */
    ArtefactContainerNode createArtefactContainer(IProject project);

    /**
     * 
     * @param parentContainer
     *            the element from which a child has to be created
     * @param res
     *            resource child of the parent to create
     * @return the created element
     */
    ArtefactFileNode createArtefactFile(ArtefactContainerNode parentContainer,
            IResource res);

    /**
     * Creates a {@link ArtefactFileNode} for the given project and artefact.
     * 
     * @param project
     * @param artefact
     * @return the created artefact file node
     */
    ArtefactFileNode createArtefactFile(IProject project, MSArtefact artefact);

    /**
     * Creates an artefact file node on the passed-in artefact file resource.
     * 
     * @param artefactFile
     * @return the created artefact file node
     */
    ArtefactFileNode createArtefactFile(IResource artefactFile);

    /**
     * 
     * @param parentContainer
     * @return a newly created {@link ArtefactDependenciesNode} for the
     *         passed-in project
     */
    ArtefactDependenciesNode createDependencies(IProject parentContainer);

    /**
     * 
     * @param parentContainer
     * @param name
     * @return a newly created {@link ArtefactDependencyContainerNode}
     */
    ArtefactDependencyContainerNode createDependencyContainer(
            ArtefactDependenciesNode parentContainer, String name);

    /**
     * Creates a {@link ArtefactDependencyNode} on the passed-in Artefact
     * instance and set its parent node to the passed-in dependency container
     * 
     * @param parentDependencyContainer
     * @param artefact
     * @param system
     *            flag to indicate if the dependency is a compatibility one
     * @return the created dependency element
     */
    ArtefactDependencyNode createDependency(
            ArtefactDependencyContainerNode parentDependencyContainer,
            MSArtefact artefact, boolean system);

    /**
     * @param element
     *            for which a content manager service is requested
     * @return an {@link ArtefactContentManager} if some provides contribute for
     *         the passed-in element, otherwise, <code>null</code>
     */
    ArtefactContentManager getContentManager(MSArtefact element);

    /**
     * Execute a registered adapt service for content manager in order to
     * support adaptation of content provided by a
     * {@link ArtefactContentManager}.
     * 
     * @param adapted
     *            to adapt
     * @param adapterType
     *            type to adapt
     * @return an instance of adapterType or null if adaptation of adapted is
     *         not possible
     */
    Object adaptFromContentManager(Object adapted, Class<?> adapterType);

    /**
     * Drops any cached lookups, such as content managers, so that later calls recompute them.
     */
    void invalidateCache();

}
