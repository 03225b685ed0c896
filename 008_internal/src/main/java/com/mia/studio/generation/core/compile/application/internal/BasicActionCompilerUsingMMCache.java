package com.mia.studio.generation.core.compile.application.internal;

/**
 * Compiles actions when the metamodel's plug-in is missing: model objects are then known by their
 * EMF interfaces only, with the classes of this bundle.
 */
public class BasicActionCompilerUsingMMCache extends BasicActionCompiler {

	/**
	 * @param metamodelName the metamodel name written in the package
	 */
	public BasicActionCompilerUsingMMCache(String metamodelName) {
		// The bundle's own loader stands in for the metamodel's, so no bundle wiring is read and
		// no IOException can arise.
		super(metamodelName, BasicActionCompilerUsingMMCache.class.getClassLoader());
	}
}
