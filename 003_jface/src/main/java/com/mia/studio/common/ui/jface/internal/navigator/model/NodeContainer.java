package com.mia.studio.common.ui.jface.internal.navigator.model;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * {@link Node} instance that can have children.
 */
public interface NodeContainer extends Node {

    /**
     * 
     * @return a flag indicating if the computation of the visible children is
     *         done or not
     */
    boolean visibleChildrenComputed();

    /**
     * 
     * @return the visible children
     */
    Object[] getVisibleChildren();

    /**
     * 
     * @return a flag indicating if the container has any child
     */
    boolean hasChildren();

    /**
     * Forces the node to fetch its children and sort them.
     * 
     * @return the children of the node after being fetched and sorted
     */
    <T extends Node> List<T> fetchChildren();

    /**
     * Creates an artefact child based on the parent container.
     * 
     * @param childName
     *            the name of the "child" element to create
     * @return the created element
     */
    <T extends Node> T createChildElement(String childName);

    /**
     * @param name
     *            the path of a child, relative to the container
     * @return the child file when it exists, otherwise the child folder handle; null for
     *         containers whose children are not resources
     */
    default IResource getChildResource(String name) {
        return null;
    }

}
