/*
 * Stand-in for EMF Facet's browser registry, which no registry serves: a small working replacement
 * (own code) with only the members its callers use.
 */
package org.eclipse.emf.facet.util.emf.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.facet.util.emf.core.IBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IBrowserRegistry;
import org.eclipse.emf.facet.util.emf.core.IEObjectBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IEPackageBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IResourceBrowserOpener;

/**
 * Reads the contributed openers on each request, so that preference changes apply at once.
 */
public class BrowserRegistry implements IBrowserRegistry {

	public static final String BUNDLE_ID = "org.eclipse.emf.facet.util.emf.core"; //$NON-NLS-1$

	private static final String EXTENSION_POINT = BrowserRegistry.BUNDLE_ID + ".browserOpeners"; //$NON-NLS-1$

	public IEObjectBrowserOpener getDefaultEObjectBrowserOpener() {
		return getDefault("eobjectBrowserOpener", "emf_facet_default_eobject_viewer", //$NON-NLS-1$ //$NON-NLS-2$
				IEObjectBrowserOpener.class);
	}

	public IEPackageBrowserOpener getDefaultEPackageBrowserOpener() {
		return getDefault("epackageBrowserOpener", "emf_facet_default_epackage_viewer", //$NON-NLS-1$ //$NON-NLS-2$
				IEPackageBrowserOpener.class);
	}

	public IResourceBrowserOpener getDefaultResourceBrowserOpener() {
		return getDefault("resourceBrowserOpener", "emf_facet_default_resource_viewer", //$NON-NLS-1$ //$NON-NLS-2$
				IResourceBrowserOpener.class);
	}

	public void browseEObject(final EObject eObject) {
		final IEObjectBrowserOpener opener = getDefaultEObjectBrowserOpener();
		if (opener != null) {
			opener.openEObject(eObject);
		}
	}

	private static <T extends IBrowserOpener> T getDefault(final String element, final String preferenceKey,
			final Class<T> kind) {
		if (Platform.getExtensionRegistry() == null) {
			return null;
		}
		final String preferred = InstanceScope.INSTANCE.getNode(BrowserRegistry.BUNDLE_ID).get(preferenceKey, null);
		IConfigurationElement first = null;
		IConfigurationElement chosen = null;
		for (final IConfigurationElement config : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(BrowserRegistry.EXTENSION_POINT)) {
			if (element.equals(config.getName())) {
				if (first == null) {
					first = config;
				}
				if (chosen == null && config.getAttribute("class").equals(preferred)) { //$NON-NLS-1$
					chosen = config;
				}
			}
		}
		if (chosen == null) {
			chosen = first;
		}
		if (chosen == null) {
			return null;
		}
		try {
			return kind.cast(chosen.createExecutableExtension("class")); //$NON-NLS-1$
		} catch (final CoreException e) {
			ILog.of(BrowserRegistry.class).log(e.getStatus());
			return null;
		}
	}
}
