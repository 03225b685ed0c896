package com.mia.studio.kernel.compiler;

import java.util.List;

/**
 * What the compiler needs to generate the Java class of an action: the signature of the method
 * that runs it, its body and the imports of its class.
 */
public interface IActionCompilationInfo {

	/**
	 * @return the name of the action
	 */
	String getName();

	/**
	 * @return the Java return type, as written in source; "void" or null when it returns nothing
	 */
	String getReturnType();

	/**
	 * @return the parameters, in their order
	 */
	List<ActionParameter> getParameters();

	/**
	 * @return the imports of the class
	 */
	ImportSet getImportSet();

	/**
	 * @return the class the generated class extends, or null
	 */
	Class<?> getImplementationBaseClass();

	/**
	 * @return the Java statements of the method that runs the action
	 * @throws CompileException
	 *             if the body cannot be given
	 */
	String getCompilableBody() throws CompileException;
}
