package com.mia.studio.kernel.compiler.internal;

import java.util.Map;

/**
 * Loads the classes compiled for an action; the other classes come from its parent.
 */
class ActionClassLoader extends ClassLoader {

	private final Map<String, byte[]> fClasses;

	/**
	 * @param parent
	 *            the class loader of the classes the action uses
	 * @param classes
	 *            the compiled class files, by qualified class name
	 */
	ActionClassLoader(final ClassLoader parent, final Map<String, byte[]> classes) {
		super(parent);
		fClasses = classes;
	}

	/**
	 * Reached only when the parent cannot load the name, so a compiled class that the parent also
	 * holds is taken from the parent.
	 */
	@Override
	protected Class<?> findClass(final String name) throws ClassNotFoundException {
		byte[] bytes = fClasses.get(name);
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
