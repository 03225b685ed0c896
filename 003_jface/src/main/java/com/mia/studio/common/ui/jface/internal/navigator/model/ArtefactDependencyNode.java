package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * Node for one dependency artefact, flagged when it is a system one.
 */
public interface ArtefactDependencyNode extends Node {

    MSArtefact getArtefact();

    boolean isSystem();
}
