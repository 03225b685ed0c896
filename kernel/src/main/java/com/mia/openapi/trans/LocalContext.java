package com.mia.openapi.trans;

import java.util.List;

/**
 * The variables of the rule (or service call) being evaluated.
 */
public interface LocalContext {

	/** @return the names of the variables */
	List<String> getVariableNames();

	/**
	 * @param name a variable name
	 * @return its value, or null
	 */
	Object getValue(String name);
}
