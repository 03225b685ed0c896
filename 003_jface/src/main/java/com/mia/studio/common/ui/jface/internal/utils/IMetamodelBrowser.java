package com.mia.studio.common.ui.jface.internal.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EClassifier;

/**
 * The interface of the outline browser. Implementations of this interface will be invoked if any label in an outline
 * view was double clicked on.
 * 
 */
public interface IMetamodelBrowser {

    /**
     * Invoked when a double click was performed onto an outline view.
     * 
     * @param eClassifier
     *            the EClassifier whose outline was displayed
     * @throws CoreException
     *             if a problem occurs during opening editor
     */
    void open(EClassifier eClassifier) throws CoreException;

}
