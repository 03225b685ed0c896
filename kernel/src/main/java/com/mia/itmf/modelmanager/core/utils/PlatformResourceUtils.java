package com.mia.itmf.modelmanager.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Utilities on workspace resources.
 */
public final class PlatformResourceUtils {

	private PlatformResourceUtils() {
		// static utilities
	}

	/**
	 * @param file a workspace file
	 * @return true if its extension is one that a registered EMF resource factory reads
	 */
	public static boolean isResource(final IFile file) {
		final String extension = file.getFileExtension();
		// The extension must match a key of the extension map exactly. Factories registered by
		// protocol or content type do not count.
		return extension != null && Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().containsKey(extension);
	}
}
