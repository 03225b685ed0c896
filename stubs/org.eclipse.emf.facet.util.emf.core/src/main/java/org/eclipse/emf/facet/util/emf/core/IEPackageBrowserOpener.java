/*
 * Stand-in for EMF Facet's browser registry, which no registry serves: a small working replacement
 * (own code) with only the members its callers use.
 */
package org.eclipse.emf.facet.util.emf.core;

import org.eclipse.emf.ecore.EPackage;

/**
 * Opens a metamodel package in a browser.
 */
public interface IEPackageBrowserOpener extends IBrowserOpener {

	void openEPackage(EPackage ePackage);
}
