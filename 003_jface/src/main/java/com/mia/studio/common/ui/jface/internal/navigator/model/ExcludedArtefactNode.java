package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * Node shown for an artefact that could not be loaded under its parent.
 */
public interface ExcludedArtefactNode extends Node {

    /**
     * 
     * @return the artefact that failed to be loaded under its parent
     */
    MSArtefact getArtefact();
}
