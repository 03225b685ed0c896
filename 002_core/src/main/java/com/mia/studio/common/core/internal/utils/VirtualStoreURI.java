package com.mia.studio.common.core.internal.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The URI of the virtual store of a MiaStudio project: the hidden linked folder
 * miaStudio/virtualStore points to "miaStudioArtifactStore:/&lt;bundle symbolic name&gt;", the root
 * of the artefacts file system of that bundle.
 */
public final class VirtualStoreURI {

	private final String bundleSymbolicName;

	private VirtualStoreURI(String bundleSymbolicName) {
		this.bundleSymbolicName = bundleSymbolicName;
	}

	/**
	 * @param bundleSymbolicName the symbolic name of the bundle whose artefacts the store shows
	 * @return the store URI of that bundle
	 */
	public static VirtualStoreURI create(String bundleSymbolicName) {
		return new VirtualStoreURI(bundleSymbolicName);
	}

	/**
	 * @return the URI, e.g. "miaStudioArtifactStore:/com.acme.gen"
	 */
	public URI toURI() {
		try {
			// The multi-argument constructor quotes characters illegal in a path. The leading '/'
			// gives "scheme:/name".
			return new URI(IProjectUtils.VIRTUAL_STORE_SCHEME, null, '/' + bundleSymbolicName, null);
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Checks that the resource is linked to the store of its own project: its location must be the
	 * store URI made from the project's current bundle symbolic name. A resource of a project whose
	 * symbolic name changed, or cannot be read, is not valid.
	 * 
	 * @param resource the virtual store folder of a project
	 * @return true if the link is up to date
	 */
	public static boolean isValidResource(IResource resource) {
		boolean result = false;
		URI location = resource.getLocationURI();
		// Resources with no location or another scheme are invalid without reading the project's
		// manifest.
		if (location != null && IProjectUtils.VIRTUAL_STORE_SCHEME.equals(location.getScheme())) {
			try {
				String symbolicName = IProjectUtils.getBundleSymbolicName(resource.getProject());
				result = symbolicName != null && create(symbolicName).toURI().equals(location);
			} catch (CoreException ex) {
				// An unreadable symbolic name is treated like a stale link.
				result = false;
			}
		}
		return result;
	}
}
