package scriptor.trans.rules;

import com.mia.core.console.Console;
import com.mia.openapi.trans.GlobalContext;

/**
 * The data an evaluation shares between its scenarios: the global context the user's code reads
 * and writes, the system context of the engine, and the console the evaluation reports on.
 */
public interface IEvaluationContextData {

	/**
	 * The user's code reads and writes this context; the engine keeps its own values in the system
	 * context.
	 */
	GlobalContext getGlobalContext();

	GlobalContext getSystemContext();

	Console getConsole();

	void setConsole(Console console);
}
