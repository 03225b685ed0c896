/*
 * Stand-in for EMF Facet's browser registry, which no registry serves: a small working replacement
 * (own code) with only the members its callers use.
 */
package org.eclipse.emf.facet.util.emf.core;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.facet.util.emf.core.internal.BrowserRegistry;

/**
 * The browser openers contributed to the extension point
 * <code>org.eclipse.emf.facet.util.emf.core.browserOpeners</code>. For each kind, the default one
 * is the opener whose class the instance preferences of this bundle name (keys
 * <code>emf_facet_default_eobject_viewer</code>, <code>emf_facet_default_epackage_viewer</code>,
 * <code>emf_facet_default_resource_viewer</code>), else the first contributed one, else null.
 */
public interface IBrowserRegistry {

	IBrowserRegistry INSTANCE = new BrowserRegistry();

	IEObjectBrowserOpener getDefaultEObjectBrowserOpener();

	IEPackageBrowserOpener getDefaultEPackageBrowserOpener();

	IResourceBrowserOpener getDefaultResourceBrowserOpener();

	/**
	 * Opens the element with the default EObject opener; does nothing when there is none.
	 */
	void browseEObject(EObject eObject);
}
