package com.mia.openapi.oem;

/**
 * The settings of a transformation.
 */
public interface TransformationPreferences {

	/** @return true if the global context is cleared before the evaluation */
	boolean getClearContextBeforeEvaluating();

	/** @return true if the global context is cleared after the evaluation */
	boolean getClearContextAfterEvaluating();

	/**
	 * @param before clear the global context before the evaluation
	 * @param after clear the global context after the evaluation
	 */
	void setClearContext(boolean before, boolean after);

	/** @return true if the values given to variables are checked against their types */
	boolean getCheckVariableTypes();

	/** @param value true to check the values given to variables against their types */
	void setCheckVariableTypes(boolean value);
}
