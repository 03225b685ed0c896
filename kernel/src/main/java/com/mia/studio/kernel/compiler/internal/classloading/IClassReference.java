package com.mia.studio.kernel.compiler.internal.classloading;

/**
 * A reference to a Java class loaded for the engine, such as the class of a type of a
 * transformation variable.
 */
public interface IClassReference {

	/**
	 * @return the referenced class
	 */
	Class<?> getJavaClass();

	/**
	 * @param other
	 *            another reference
	 * @return whether a value of the other class can be given where this class is expected
	 */
	default boolean isAssignableFrom(final IClassReference other) {
		return getJavaClass().isAssignableFrom(other.getJavaClass());
	}

	/**
	 * @param javaClass
	 *            a class
	 * @return the reference to that class
	 */
	static IClassReference of(final Class<?> javaClass) {
		// The reference holds the class itself; each call makes a new reference, so two references
		// to one class are not equal.
		return () -> javaClass;
	}
}
