package com.mia.core.console;

/**
 * Base of the consoles: a console holds no user request unless it says otherwise, and a line is
 * written as the {@link Console#WRITE_REQUEST} of its value.
 */
public abstract class AbstractConsole implements Console {

	/**
	 * @return null: no request
	 */
	public Object read() {
		return null;
	}

	public void submitRequest(final Object value) {
		// Subclasses implement only the two-argument form, and line writes go through it.
		submitRequest(WRITE_REQUEST, value);
	}
}
