/*
 * Stand-in for EMF Facet's browser registry, which no registry serves: a small working replacement
 * (own code) with only the members its callers use.
 */
package org.eclipse.emf.facet.util.emf.core;

import org.eclipse.emf.ecore.EObject;

/**
 * Opens a model element in a browser.
 */
public interface IEObjectBrowserOpener extends IBrowserOpener {

	void openEObject(EObject eObject);
}
