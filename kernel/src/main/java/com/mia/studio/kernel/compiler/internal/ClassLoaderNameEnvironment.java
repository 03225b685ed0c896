package com.mia.studio.kernel.compiler.internal;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileReader;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFormatException;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;

/**
 * Gives the compiler the unit being compiled and the class files that a class loader holds, the
 * Java platform's through the system class loader.
 */
@SuppressWarnings("restriction")
class ClassLoaderNameEnvironment implements INameEnvironment {

	private final ClassLoader fClassLoader;

	private final String fClassName;

	private final ICompilationUnit fUnit;

	/**
	 * @param classLoader
	 *            the class loader
	 * @param className
	 *            the qualified name of the class being compiled
	 * @param unit
	 *            its source
	 */
	ClassLoaderNameEnvironment(final ClassLoader classLoader, final String className, final ICompilationUnit unit) {
		fClassLoader = classLoader;
		fClassName = className;
		fUnit = unit;
	}

	/**
	 * The compound name is joined with dots and looked up like any qualified name.
	 */
	public NameEnvironmentAnswer findType(final char[][] compoundTypeName) {
		return findType(CharOperation.toString(compoundTypeName));
	}

	public NameEnvironmentAnswer findType(final char[] typeName, final char[][] packageName) {
		return findType(qualify(packageName, typeName));
	}

	private static String qualify(final char[][] packageName, final char[] name) {
		String simpleName = new String(name);
		return packageName == null || packageName.length == 0 ? simpleName
				: CharOperation.toString(packageName) + '.' + simpleName;
	}

	private NameEnvironmentAnswer findType(final String className) {
		NameEnvironmentAnswer result = null;
		// The unit being compiled is answered from its source, even when the class loader also
		// holds a class file of that name.
		if (className.equals(fClassName)) {
			result = new NameEnvironmentAnswer(fUnit, null);
		} else {
			String resourceName = className.replace('.', '/') + ".class"; //$NON-NLS-1$
			try (InputStream input = open(resourceName)) {
				if (input != null) {
					result = new NameEnvironmentAnswer(
							new ClassFileReader(input.readAllBytes(), resourceName.toCharArray(), true), null);
				}
			} catch (IOException | ClassFormatException ex) {
				// an unreadable class file is a missing type
			}
		}
		return result;
	}

	private InputStream open(final String resourceName) {
		// With no class loader only the system class loader is asked; a class file the given
		// loader lacks is looked up there too, which is how platform classes are found.
		InputStream result = fClassLoader == null ? null : fClassLoader.getResourceAsStream(resourceName);
		if (result == null) {
			result = ClassLoader.getSystemResourceAsStream(resourceName);
		}
		return result;
	}

	/**
	 * A name is a package unless it names the class being compiled or a class file.
	 */
	public boolean isPackage(final char[][] parentPackageName, final char[] packageName) {
		String name = qualify(parentPackageName, packageName);
		// The class being compiled is never a package. Another name is a package only when no
		// class file of that name is found, and a read error leaves it a package.
		boolean result = !name.equals(fClassName);
		if (result) {
			try (InputStream input = open(name.replace('.', '/') + ".class")) { //$NON-NLS-1$
				result = input == null;
			} catch (IOException ex) {
				result = true;
			}
		}
		return result;
	}

	public void cleanup() {
		// nothing held
	}
}
