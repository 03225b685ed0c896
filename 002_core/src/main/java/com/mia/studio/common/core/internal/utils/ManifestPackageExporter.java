package com.mia.studio.common.core.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Manifest;

/**
 * Updates the Export-Package header of a MANIFEST.MF file on disk from the Java packages found in
 * source folders: every folder holding a Java source (other than package-info.java) is a package,
 * e.g. &lt;source folder&gt;/a/b/C.java gives "a.b". Works with plain files, outside the
 * workspace, as the headless compile applications need.
 */
public class ManifestPackageExporter {

	private static final String EXPORT_PACKAGE = "Export-Package"; //$NON-NLS-1$

	/** Splits a manifest header on the commas that are not inside quotes */
	private static final String HEADER_SEPARATOR = "\\s*,\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"; //$NON-NLS-1$

	private final File manifestFile;

	private final List<File> sourceFolders;

	private boolean removeMissingPackages = true;

	/**
	 * @param manifestFile the MANIFEST.MF file to update
	 * @param sourceFolders the source folders whose packages are exported
	 */
	public ManifestPackageExporter(File manifestFile, List<File> sourceFolders) {
		this.manifestFile = manifestFile;
		this.sourceFolders = sourceFolders;
	}

	/**
	 * @param removeMissingPackages whether the exported packages that are not in the source folders
	 *            are removed from the header (the default); false only adds packages
	 */
	public void setRemoveMissingPackages(boolean removeMissingPackages) {
		this.removeMissingPackages = removeMissingPackages;
	}

	/**
	 * Adds the packages of the source folders that are not exported yet, and removes the missing
	 * ones if asked; the entries already there keep their attributes. The file is written only if
	 * the header changed; a header left empty is removed.
	 * 
	 * @throws IOException if the manifest cannot be read or written
	 */
	public void update() throws IOException {
		byte[] content = Files.readAllBytes(manifestFile.toPath());
		// One extra byte for the line end that may be appended.
		ByteArrayOutputStream text = new ByteArrayOutputStream(content.length + 1);
		text.write(content);
		// the manifest parser drops a last header without line end
		if (content.length > 0 && content[content.length - 1] != '\n' && content[content.length - 1] != '\r') {
			text.write('\n');
		}
		Manifest manifest = new Manifest(new ByteArrayInputStream(text.toByteArray()));

		// Sorted, so new packages are added in name order; a package found in several source
		// folders is kept once.
		Set<String> packages = new TreeSet<String>();
		for (File sourceFolder : sourceFolders) {
			collectPackages(sourceFolder, "", packages); //$NON-NLS-1$
		}

		String value = manifest.getMainAttributes().getValue(EXPORT_PACKAGE);
		List<String> entries = new ArrayList<String>();
		if (value != null && value.trim().length() > 0) {
			entries.addAll(Arrays.asList(value.trim().split(HEADER_SEPARATOR)));
		}
		boolean changed = false;
		List<String> exported = new ArrayList<String>();
		for (Iterator<String> iterator = entries.iterator(); iterator.hasNext();) {
			// Entries are compared by package name only, so an entry with attributes is kept as it
			// is.
			String name = packageOf(iterator.next());
			if (removeMissingPackages && !packages.contains(name)) {
				iterator.remove();
				changed = true;
			} else {
				exported.add(name);
			}
		}
		for (String name : packages) {
			if (!exported.contains(name)) {
				// New packages are appended after the kept entries, without attributes.
				entries.add(name);
				changed = true;
			}
		}
		if (changed) {
			if (entries.isEmpty()) {
				manifest.getMainAttributes().remove(new java.util.jar.Attributes.Name(EXPORT_PACKAGE));
			} else {
				// Joined with bare commas; Manifest.write wraps lines longer than 72 bytes.
				manifest.getMainAttributes().putValue(EXPORT_PACKAGE, String.join(",", entries)); //$NON-NLS-1$
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			manifest.write(output);
			Files.write(manifestFile.toPath(), output.toByteArray());
		}
	}

	/**
	 * @return the package name of an Export-Package entry, e.g. "a.b" for "a.b;version=\"1.0\""
	 */
	private static String packageOf(String entry) {
		int index = entry.indexOf(';');
		return (index < 0 ? entry : entry.substring(0, index)).trim();
	}

	private static void collectPackages(File folder, String packageName, Set<String> packages) {
		// listFiles is null for a missing or unreadable folder, which then adds no package.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// The first folder level is the package root, e.g. src/a/b gives "a" and then
					// "a.b".
					collectPackages(child, packageName.length() == 0 ? child.getName() : packageName + '.' + child.getName(),
							packages);
				} else if (packageName.length() > 0 && child.getName().endsWith(".java") //$NON-NLS-1$
						&& !"package-info.java".equals(child.getName())) { //$NON-NLS-1$
					packages.add(packageName);
				}
			}
		}
	}
}
