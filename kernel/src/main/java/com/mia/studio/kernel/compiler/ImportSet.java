package com.mia.studio.kernel.compiler;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The imports of the Java class generated for an action: qualified type names ("java.util.List")
 * and packages on demand ("java.util.*").
 */
public class ImportSet {

	/**
	 * Sorted and without duplicates, so the imports come out in the same order whatever order they
	 * were added in. Null is not accepted.
	 */
	private final Set<String> fImports = new TreeSet<String>();

	/**
	 * Adds an import; adding it twice keeps one.
	 * 
	 * @param importName
	 *            a qualified type name, or a package name followed by ".*"
	 */
	public void addImport(final String importName) {
		// Trimmed, so " java.util.List" and "java.util.List" are one import. Nothing else is
		// normalized.
		fImports.add(importName.trim());
	}

	/**
	 * Adds all the imports of another set.
	 * 
	 * @param imports
	 *            the other set
	 */
	public void addImports(final ImportSet imports) {
		fImports.addAll(imports.fImports);
	}

	/**
	 * @return the imports, sorted
	 */
	public Set<String> getImports() {
		// A read-only view: imports added later show through it.
		return Collections.unmodifiableSet(fImports);
	}
}
