package com.mia.studio.kernel.compiler;

import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Compiles the Java code of actions and services into classes that the engine loads, and places
 * their generated sources in a project.
 */
public interface IActionCompiler {

	/** The compiler. */
	IActionCompiler INSTANCE = new DefaultActionCompiler();

	/**
	 * Gives the folder of the generated sources of a package's actions: its Java package path in
	 * the container of the generated sources.
	 * 
	 * @param actionContainer
	 *            the container of the generated sources
	 * @param packageName
	 *            the name of the package
	 * @param create
	 *            whether to create the folder and its parents when missing
	 * @return the folder
	 * @throws CompileException
	 *             if the folder cannot be created
	 */
	IFolder getCompileActionFolder(IContainer actionContainer, String packageName, boolean create)
			throws CompileException;

	/**
	 * Gives the folders of generated sources that belong to deleted package files.
	 * 
	 * @param project
	 *            the project
	 * @param deletedResources
	 *            the resources just deleted from the project
	 * @return the existing folders to delete
	 * @throws CoreException
	 *             if the project cannot be read
	 */
	List<IFolder> getObsoleteActionFolders(IProject project, List<IResource> deletedResources) throws CoreException;

	/**
	 * Compiles the source of a class.
	 * 
	 * @param className
	 *            the qualified name of the class
	 * @param source
	 *            its Java source
	 * @param classLoader
	 *            the class loader that gives the classes the source uses
	 * @return the bytes of the class files, by qualified class name (the class and its nested
	 *         classes)
	 * @throws CompileException
	 *             for the errors of the source
	 */
	Map<String, byte[]> compile(String className, String source, ClassLoader classLoader) throws CompileException;

	/**
	 * Generates the class of an action, compiles it, and loads it. The action runs in the
	 * instance method {@link DefaultActionCompiler#INVOKE_METHOD} of the class.
	 * 
	 * @param info
	 *            the action
	 * @param packageName
	 *            the Java package of the class
	 * @param className
	 *            the simple name of the class
	 * @param classLoader
	 *            the class loader that gives the classes the action uses, and loads its class
	 * @return the loaded class
	 * @throws CompileException
	 *             for the errors of the action, the first error telling its line in the body
	 */
	Class<?> compileAction(IActionCompilationInfo info, String packageName, String className,
			ClassLoader classLoader) throws CompileException;
}
