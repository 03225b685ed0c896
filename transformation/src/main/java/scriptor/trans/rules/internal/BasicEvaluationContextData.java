/*
 * Holds the data an engine's evaluations read: the engine, a system context, a global context and
 * a console. Both contexts start as empty BasicGlobalContext instances and are replaced together
 * by setContext, and getConsole returns Console.NULL_CONSOLE rather than null.
 */
package scriptor.trans.rules.internal;

import com.mia.core.console.Console;
import com.mia.openapi.trans.GlobalContext;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.IEvaluationContextDataExtension;

/**
 * The context data of an engine: a global and a system context, and a console.
 */
public class BasicEvaluationContextData implements IEvaluationContextDataExtension {

	private final Scriptor fScriptor;

	private GlobalContext fGlobalContext = new BasicGlobalContext();

	private GlobalContext fSystemContext = new BasicGlobalContext();

	private Console fConsole = Console.NULL_CONSOLE;

	public BasicEvaluationContextData(final Scriptor scriptor) {
		fScriptor = scriptor;
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	public GlobalContext getGlobalContext() {
		return fGlobalContext;
	}

	public GlobalContext getSystemContext() {
		return fSystemContext;
	}

	public Console getConsole() {
		return fConsole;
	}

	public void setConsole(final Console console) {
		// A null console falls back to Console.NULL_CONSOLE, so callers of getConsole need no null
		// check.
		fConsole = console == null ? Console.NULL_CONSOLE : console;
	}

	public void setContext(final GlobalContext systemContext, final GlobalContext globalContext) {
		fSystemContext = systemContext;
		fGlobalContext = globalContext;
	}
}
