package com.mia.core.log;

import com.mia.core.console.Console;

/**
 * Gives the consoles the engine logs to: the output, the errors and the evaluation traces.
 */
public interface LogManager {

	/**
	 * @return the console of the output messages
	 */
	Console getOutConsole();

	/**
	 * @return the console of the errors
	 */
	Console getErrConsole();

	/**
	 * @return the console of the evaluation traces
	 */
	Console getEvaluationConsole();

	/**
	 * Replaces the console of the evaluation traces.
	 * 
	 * @param console
	 *            the new console; null gives back the default one
	 */
	void setEvaluationConsole(Console console);

	/**
	 * Closes the consoles of this manager.
	 */
	void closeAll();
}
