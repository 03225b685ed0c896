package com.mia.studio.kernel.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Java code of an action: the signature of the method that runs it, its editable body, and the
 * class it is compiled into.
 */
public class Action implements IActionCompilationInfo {

	private final String fName;

	private final String fReturnType;

	private final List<ActionParameter> fParameters;

	private final ImportSet fImportSet;

	private final Class<?> fImplementationBaseClass;

	private final String fJavaClassName;

	private String fBody;

	/**
	 * @param name
	 *            the name of the action
	 * @param returnType
	 *            the Java return type, "void" or null when it returns nothing
	 * @param parameters
	 *            the parameters, in their order
	 * @param importSet
	 *            the imports of the class
	 * @param implementationBaseClass
	 *            the class the generated class extends, or null
	 * @param javaClassName
	 *            the qualified name of the generated class
	 * @param body
	 *            the Java statements of the method
	 */
	public Action(final String name, final String returnType, final List<ActionParameter> parameters,
			final ImportSet importSet, final Class<?> implementationBaseClass, final String javaClassName,
			final String body) {
		fName = name;
		fReturnType = returnType;
		// A read-only copy: later changes to the caller's list do not reach the action.
		fParameters = Collections.unmodifiableList(new ArrayList<ActionParameter>(parameters));
		// Never null. A given set is kept, not copied, so imports added through getImportSet also
		// change the caller's set.
		fImportSet = importSet == null ? new ImportSet() : importSet;
		fImplementationBaseClass = implementationBaseClass;
		fJavaClassName = javaClassName;
		// The body may be null; getCompilableBody gives "" then.
		fBody = body;
	}

	public String getName() {
		return fName;
	}

	public String getReturnType() {
		return fReturnType;
	}

	public List<ActionParameter> getParameters() {
		return fParameters;
	}

	public ImportSet getImportSet() {
		return fImportSet;
	}

	public Class<?> getImplementationBaseClass() {
		return fImplementationBaseClass;
	}

	/**
	 * @return the qualified name of the generated class, e.g. "my.pkg.Macro_name_1"
	 */
	public String getJavaClassName() {
		return fJavaClassName;
	}

	/**
	 * @return the Java statements of the method, null when none were given
	 */
	public String getBody() {
		return fBody;
	}

	/**
	 * @param body
	 *            the new Java statements of the method
	 */
	public void setBody(final String body) {
		fBody = body;
	}

	/**
	 * @return the body, empty when none was given
	 */
	public String getCompilableBody() {
		// An empty body still yields a method, only one with no statements.
		return fBody == null ? "" : fBody; //$NON-NLS-1$
	}
}
