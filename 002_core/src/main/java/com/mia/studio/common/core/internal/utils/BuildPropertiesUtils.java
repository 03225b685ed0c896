package com.mia.studio.common.core.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Utilities on the build.properties of plug-in projects, which lists in "bin.includes" the files
 * that are part of the exported plug-in.
 */
public final class BuildPropertiesUtils {

	private static final String BUILD_PROPERTIES = "build.properties"; //$NON-NLS-1$

	private static final String BIN_INCLUDES = "bin.includes"; //$NON-NLS-1$

	/**
	 * Prevent instantiation
	 */
	private BuildPropertiesUtils() {
	}

	/**
	 * Adds the resource to the bin.includes of the build.properties of its project, so that it is
	 * exported with the plug-in, unless an entry already covers it (the same path, or a folder
	 * entry ending with '/' that contains it). A missing build.properties is created first (see
	 * {@link IProjectUtils#createBuildProperties(IProject)}). The file is edited as text, so its
	 * layout and comments are kept.
	 * 
	 * @param resource a file or folder of a plug-in project
	 * @throws CoreException if build.properties cannot be read or written
	 */
	public static void addToBuild(IResource resource) throws CoreException {
		IProject project = resource.getProject();
		IFile buildFile = project.getFile(BUILD_PROPERTIES);
		if (!buildFile.exists()) {
			IProjectUtils.createBuildProperties(project);
		}
		String path = resource.getProjectRelativePath().toString();
		if (resource.getType() != IResource.FILE) {
			// Folder entries of bin.includes end with '/', e.g. "icons/", and isIncluded matches
			// them by prefix.
			path = path + '/';
		}
		String text = IFileUtils.getFileContents(buildFile);
		Properties properties = new Properties();
		try {
			// Properties is used only to read the joined value across continuation lines; the edit
			// itself works on the raw text.
			properties.load(new StringReader(text));
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", ex.getMessage(), ex)); //$NON-NLS-1$
		}
		String binIncludes = properties.getProperty(BIN_INCLUDES);
		if (!isIncluded(binIncludes, path)) {
			String newText = addEntry(text, binIncludes != null, path);
			// Encoded with the file's own charset, the one getFileContents decoded it with.
			InputStream content = new ByteArrayInputStream(newText.getBytes(Charset.forName(buildFile.getCharset())));
			buildFile.setContents(content, true, true, null);
		}
	}

	/**
	 * @return true if one of the comma-separated entries is the path or a folder containing it
	 */
	private static boolean isIncluded(String binIncludes, String path) {
		boolean included = false;
		if (binIncludes != null) {
			for (String entry : binIncludes.split(",")) { //$NON-NLS-1$
				String value = entry.trim();
				// "src/" covers "src/a/b.txt"; an entry without '/' must match exactly, so "src"
				// does not cover "src/a".
				if (value.equals(path) || (value.endsWith("/") && path.startsWith(value))) { //$NON-NLS-1$
					included = true;
					break;
				}
			}
		}
		return included;
	}

	/**
	 * Appends the entry on a continuation line after the last line of the bin.includes property,
	 * or adds the property at the end when there is none.
	 */
	private static String addEntry(String text, boolean hasProperty, String path) {
		StringBuilder result = new StringBuilder(text);
		if (!hasProperty) {
			if (result.length() > 0 && result.charAt(result.length() - 1) != '\n') {
				result.append('\n');
			}
			result.append(BIN_INCLUDES).append(" = ").append(path).append('\n'); //$NON-NLS-1$
		} else {
			// Limit -1 keeps trailing empty lines, so offset, one line length plus 1 for its '\n',
			// stays aligned with the text.
			String[] lines = text.split("\n", -1); //$NON-NLS-1$
			int offset = 0;
			int index = 0;
			// Finds the first line of the property: the key followed by '=', ':' or whitespace.
			while (!lines[index].trim().matches(BIN_INCLUDES.replace(".", "\\.") + "\\s*[=:\\s].*")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				offset += lines[index].length() + 1;
				index++;
			}
			// follow the continuation lines (ending with a backslash)
			while (lines[index].replaceAll("\\s+$", "").endsWith("\\") && index + 1 < lines.length) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				offset += lines[index].length() + 1;
				index++;
			}
			String last = lines[index].replaceAll("\\s+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuilder indent = new StringBuilder();
			// The key length plus 3 for " = " gives 15 spaces, aligning new lines under the first
			// value.
			for (int i = 0; i < BIN_INCLUDES.length() + 3; i++) {
				indent.append(' ');
			}
			// A property with no value yet gets the path right after '=' or ':'; otherwise a
			// comma, a backslash and a new indented line come first.
			String separator = last.trim().endsWith("=") || last.trim().endsWith(":") ? "" : ",\\\n" + indent; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The whole last line is replaced, so its trailing whitespace is dropped before the
			// new entry.
			result.replace(offset, offset + lines[index].length(), last + separator + path);
		}
		return result.toString();
	}
}
