package com.mia.openapi.trans;

import java.util.List;

/**
 * The variables shared by every rule and service of a transformation.
 */
public interface GlobalContext {

	/** Removes every variable. */
	void clear();

	/** @return the names of the variables */
	List<String> getVariableNames();

	/**
	 * @param name a variable name
	 * @return its value, or null
	 */
	Object getValue(String name);

	/** @param name the variable to remove */
	void remove(String name);

	/**
	 * @param name a variable name
	 * @param value its new value
	 */
	void setValue(String name, Object value);
}
