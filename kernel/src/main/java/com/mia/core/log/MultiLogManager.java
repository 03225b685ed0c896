package com.mia.core.log;

import com.mia.core.console.Console;
import com.mia.core.console.MultiConsole;

import java.util.function.Function;

/**
 * A log manager that repeats every message to several managers. Its consoles repeat to the
 * consoles the managers give at the time of each message.
 */
public class MultiLogManager extends AbstractLogManager {

	private final LogManager[] fManagers;

	/**
	 * @param managers
	 *            the managers to repeat to; null entries are skipped
	 */
	public MultiLogManager(final LogManager[] managers) {
		fManagers = managers.clone();
	}

	private Console createConsole(final Function<LogManager, Console> console) {
		// The empty array is never used: getConsoles is rebuilt at each call. After one manager's
		// setEvaluationConsole, the next message goes to its new console.
		return new MultiConsole(new Console[0]) {
			@Override
			protected Console[] getConsoles() {
				Console[] result = new Console[fManagers.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = fManagers[i] == null ? null : console.apply(fManagers[i]);
				}
				return result;
			}
		};
	}

	@Override
	protected Console createDefaultOutConsole() {
		return createConsole(LogManager::getOutConsole);
	}

	@Override
	protected Console createDefaultErrConsole() {
		return createConsole(LogManager::getErrConsole);
	}

	@Override
	protected Console createDefaultEvaluationConsole() {
		return createConsole(LogManager::getEvaluationConsole);
	}

	/**
	 * Closes the consoles of every manager.
	 */
	@Override
	public void closeAll() {
		// Its own repeating consoles stay cached; they hold no resource and ask the managers again
		// at each message.
		for (LogManager manager : fManagers) {
			if (manager != null) {
				manager.closeAll();
			}
		}
	}
}
