package com.mia.core.console;

/**
 * A console that repeats everything to several consoles.
 */
public class MultiConsole extends AbstractConsole {

	private final Console[] fConsoles;

	/**
	 * @param consoles
	 *            the consoles to repeat to; null entries are skipped
	 */
	public MultiConsole(final Console[] consoles) {
		// Shallow copy: later changes to the caller's array do not change the set repeated to, but
		// the consoles themselves are shared.
		fConsoles = consoles.clone();
	}

	/**
	 * @return the consoles repeated to, null entries included
	 */
	protected Console[] getConsoles() {
		// Every method goes through this call, so a subclass can override it to give a different
		// set of consoles at each call.
		return fConsoles;
	}

	public void write(final Object value) {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.write(value);
			}
		}
	}

	/**
	 * @return the first request that one of the consoles holds, or null
	 */
	@Override
	public Object read() {
		Object result = null;
		for (Console console : getConsoles()) {
			// Once a console gives a non-null request, the consoles after it are not read at all.
			if (console != null && result == null) {
				result = console.read();
			}
		}
		return result;
	}

	public void submitRequest(final String requestName, final Object value) {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.submitRequest(requestName, value);
			}
		}
	}

	public void clear() {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.clear();
			}
		}
	}

	public void close() {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.close();
			}
		}
	}

	/**
	 * @return the contents of the consoles, in their order
	 */
	public Object getContent() {
		Console[] consoles = getConsoles();
		Object[] result = new Object[consoles.length];
		for (int i = 0; i < consoles.length; i++) {
			// A null entry keeps its slot, so element i of the result always belongs to console i.
			result[i] = consoles[i] == null ? null : consoles[i].getContent();
		}
		return result;
	}

	/**
	 * @return whether one of the consoles is enabled
	 */
	public boolean isEnabled() {
		boolean result = false;
		for (Console console : getConsoles()) {
			// The non-short-circuit |= keeps looping after a true, so every console's isEnabled is
			// still called.
			result |= console != null && console.isEnabled();
		}
		return result;
	}

	public void setEnabled(final boolean enabled) {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.setEnabled(enabled);
			}
		}
	}

	/**
	 * @return whether one of the consoles is visible
	 */
	public boolean isVisible() {
		boolean result = false;
		for (Console console : getConsoles()) {
			result |= console != null && console.isVisible();
		}
		return result;
	}

	public void setVisible(final boolean visible) {
		for (Console console : getConsoles()) {
			if (console != null) {
				console.setVisible(visible);
			}
		}
	}
}
