package com.mia.openapi.oem;

import java.util.List;

/**
 * The global context of an engine: named values that scripts read and write.
 */
public interface EngineContext {

	/** Removes every variable. */
	void clear();

	/** @return the names of the variables */
	List<String> getVariableNames();

	/**
	 * @param variableName a variable name
	 * @return its value, or null
	 */
	Object getValue(String variableName);

	/** @param name the variable to remove */
	void remove(String name);

	/**
	 * @param name a variable name
	 * @param value its new value
	 */
	void setValue(String name, Object value);
}
