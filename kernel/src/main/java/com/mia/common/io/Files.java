package com.mia.common.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * File utilities.
 */
public final class Files {

	private static final String FILE_SCHEME = "file"; //$NON-NLS-1$

	private static final String PLATFORM_RESOURCE = "platform:/resource/"; //$NON-NLS-1$

	private Files() {
	}

	/**
	 * Gives the local file of a location typed by a user: a file URI ("file:/c:/a.uml"), a
	 * workspace URI ("platform:/resource/project/a.uml"), another URL that the platform can turn
	 * into a local file, or a path, absolute or relative to the current directory.
	 * 
	 * @param location
	 *            the location
	 * @return the file, which may not exist, or null when the location is empty or names no local
	 *         file
	 */
	public static File resolveFile(final String location) {
		File result = null;
		if (location != null && location.trim().length() > 0) {
			String value = location.trim();
			int colon = value.indexOf(':');
			// A one-letter scheme is a drive letter ("c:\a.uml"), so the value is a path.
			if (colon > 1 && value.substring(0, colon).matches("[a-zA-Z][a-zA-Z0-9+.-]*")) { //$NON-NLS-1$
				result = resolveURI(value);
			} else {
				// No colon, a drive letter or an invalid scheme makes a plain path. A relative
				// path stays relative to the current directory.
				result = new File(value);
			}
		}
		return result;
	}

	private static File resolveURI(final String value) {
		File result = null;
		try {
			if (value.startsWith(PLATFORM_RESOURCE)) {
				// For "platform:/resource/project/a.uml" the URI path is
				// "/resource/project/a.uml". Dropping "resource" leaves "project/a.uml", which is
				// found from the workspace root. Spaces are encoded first because URI.create
				// rejects a raw space.
				IResource resource = ResourcesPlugin.getWorkspace().getRoot()
						.findMember(new Path(URI.create(value.replace(" ", "%20")).getPath()).removeFirstSegments(1)); //$NON-NLS-1$ //$NON-NLS-2$
				// A missing member, or one with no local location, gives null.
				if (resource != null && resource.getLocation() != null) {
					result = resource.getLocation().toFile();
				}
			} else {
				// Spaces are encoded because the URI constructor rejects a raw space.
				URI uri = new URI(value.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
				if (!FILE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
					// The platform turns another URL, such as a bundle URL, into a file URL where
					// it can. One that is still not a file URL gives null.
					URL fileUrl = FileLocator.toFileURL(uri.toURL());
					uri = FILE_SCHEME.equalsIgnoreCase(fileUrl.getProtocol()) ? new URI(fileUrl.toString().replace(" ", "%20")) : null; //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (uri != null) {
					// An opaque URI such as "file:a.uml" names a path relative to the current
					// directory.
					result = uri.isOpaque() ? new File(uri.getSchemeSpecificPart()) : new File(uri);
				}
			}
		} catch (URISyntaxException | IOException | IllegalArgumentException | IllegalStateException ex) {
			// Not a location that names a local file; a missing workspace or platform is the same.
			result = null;
		}
		return result;
	}

	/**
	 * Gives the path of a file relative to a directory, e.g. "src/A.java" for "/out/src/A.java"
	 * in "/out"; a file outside the directory keeps its absolute path.
	 * 
	 * @param file
	 *            the file
	 * @param directory
	 *            the directory
	 * @return the relative path, with the separators of the system
	 */
	public static String getRelativeFilePath(final File file, final File directory) {
		// Both paths are made absolute and normalized, so "a/../b" and relative forms compare by
		// their segments.
		java.nio.file.Path path = file.getAbsoluteFile().toPath().normalize();
		String result = path.toString();
		if (directory != null) {
			java.nio.file.Path base = directory.getAbsoluteFile().toPath().normalize();
			// Path.startsWith compares whole segments, so "/outer" is not inside "/out". The
			// directory itself keeps its absolute path instead of becoming an empty string.
			if (path.startsWith(base) && !path.equals(base)) {
				result = base.relativize(path).toString();
			}
		}
		return result;
	}

	/**
	 * Deletes a directory with all its content.
	 * 
	 * @param directory
	 *            the directory
	 * @return whether the directory no longer exists
	 */
	public static boolean deleteDirectory(final File directory) {
		// listFiles is null for a plain file or on an I/O error. Then only the file itself is
		// deleted.
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				// A symbolic link to a directory is deleted as a link and not followed, so what it
				// points to is kept.
				if (child.isDirectory() && !java.nio.file.Files.isSymbolicLink(child.toPath())) {
					deleteDirectory(child);
				} else {
					// The result of each single deletion is ignored. Only the final check reports
					// whether the directory is gone.
					child.delete();
				}
			}
		}
		directory.delete();
		return !directory.exists();
	}
}
