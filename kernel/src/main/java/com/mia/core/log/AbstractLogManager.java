package com.mia.core.log;

import com.mia.core.console.Console;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Base of the log managers: each console is created by its factory method when it is first
 * asked for, and kept until {@link #closeAll()}.
 */
public abstract class AbstractLogManager implements LogManager {

	private Console fOutConsole;

	private Console fErrConsole;

	private Console fEvaluationConsole;

	/**
	 * @return a new console for the output messages
	 */
	protected abstract Console createDefaultOutConsole();

	/**
	 * @return a new console for the errors
	 */
	protected abstract Console createDefaultErrConsole();

	/**
	 * @return a new console for the evaluation traces
	 */
	protected abstract Console createDefaultEvaluationConsole();

	/**
	 * Synchronized so that threads asking at the same time all get the one console created.
	 */
	public synchronized Console getOutConsole() {
		if (fOutConsole == null) {
			fOutConsole = createDefaultOutConsole();
		}
		return fOutConsole;
	}

	public synchronized Console getErrConsole() {
		if (fErrConsole == null) {
			fErrConsole = createDefaultErrConsole();
		}
		return fErrConsole;
	}

	public synchronized Console getEvaluationConsole() {
		if (fEvaluationConsole == null) {
			fEvaluationConsole = createDefaultEvaluationConsole();
		}
		return fEvaluationConsole;
	}

	/**
	 * Null here makes the next getEvaluationConsole create a default console.
	 */
	public synchronized void setEvaluationConsole(final Console console) {
		fEvaluationConsole = console;
	}

	/**
	 * Closes each console created or set so far, once even when it serves several purposes; the
	 * next request creates new ones.
	 */
	public void closeAll() {
		// Identity set: one console held in two roles is closed once, whatever its equals says.
		Set<Console> consoles = Collections.newSetFromMap(new IdentityHashMap<Console, Boolean>());
		// Fields are cleared under the lock, but closing runs outside it. A get during closing
		// creates a new console.
		synchronized (this) {
			consoles.add(fOutConsole);
			consoles.add(fErrConsole);
			consoles.add(fEvaluationConsole);
			fOutConsole = null;
			fErrConsole = null;
			fEvaluationConsole = null;
		}
		for (Console console : consoles) {
			if (console != null) {
				console.close();
			}
		}
	}
}
