package com.mia.studio.common.ui.jface.internal.navigator.model;

/**
 * Container node grouping dependencies, identified by a bundle symbolic name.
 */
public interface ArtefactDependencyContainerNode extends NodeContainer {

    String getBundleSymbolicName();
}
