package com.mia.studio.generation.core.compilation;

import com.mia.studio.generation.core.util.PackageElementReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Defines the compilation result for a given package
 * 
 */
public interface ICompilationResult {
	/**
	 * Instance of the empty result
	 */
	ICompilationResult EMPTY = new ICompilationResult() {
		// Shared immutable result for when no compilation took place; each getter returns an empty
		// collection that cannot be modified, so callers never see null.
		public List<String> getObseletePackages() {
			return Collections.emptyList();
		}

		public List<String> getNewPackages() {
			return Collections.emptyList();
		}

		public Map<PackageElementReference, Exception> getErrors() {
			return Collections.emptyMap();
		}
	};

	/**
	 * @return Names of packages no longer needed
	 */
	List<String> getObseletePackages();

	/**
	 * @return Names of packages created
	 */
	List<String> getNewPackages();

	/**
	 * @return Errors occured during the compilation
	 */
	Map<PackageElementReference, Exception> getErrors();
}
