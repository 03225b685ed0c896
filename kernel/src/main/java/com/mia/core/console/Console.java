package com.mia.core.console;

/**
 * A console of the engine: it shows what the engine writes, and may hold a request of its user,
 * such as aborting the running evaluation.
 */
public interface Console {

	/** The request that {@link #read()} returns when the user asks the running work to stop. */
	String ABORT_REQUEST = "abort"; //$NON-NLS-1$

	/** The request that writes its value as a line. */
	String WRITE_REQUEST = "write"; //$NON-NLS-1$

	/** A console that shows nothing and never holds a request. */
	Console NULL_CONSOLE = new AbstractConsole() {

		// NULL_CONSOLE inherits read() returning null, so it never holds an abort request.
		public void write(final Object value) {
			// shows nothing
		}

		// submitRequest(Object) lands here as well, so every written line is dropped.
		public void submitRequest(final String requestName, final Object value) {
			// shows nothing
		}

		public void clear() {
			// nothing to clear
		}

		public void close() {
			// nothing to close
		}

		// It holds and writes to nothing.
		public Object getContent() {
			return null;
		}

		public boolean isEnabled() {
			return false;
		}

		// Enabling and showing are ignored, so isEnabled and isVisible always return false.
		public void setEnabled(final boolean enabled) {
			// stays disabled
		}

		public boolean isVisible() {
			return false;
		}

		public void setVisible(final boolean visible) {
			// stays hidden
		}
	};

	/**
	 * Writes a value, as its text.
	 * 
	 * @param value
	 *            the value
	 */
	void write(Object value);

	/**
	 * Reads the pending request of the user.
	 * 
	 * @return {@link #ABORT_REQUEST} when the user asks the running work to stop, null when there
	 *         is no request
	 */
	Object read();

	/**
	 * Submits a request to the console.
	 * 
	 * @param requestName
	 *            the request, e.g. {@link #WRITE_REQUEST}
	 * @param value
	 *            the value of the request
	 */
	void submitRequest(String requestName, Object value);

	/**
	 * Writes a value as a line: the {@link #WRITE_REQUEST} of that value.
	 * 
	 * @param value
	 *            the value, written as its text
	 */
	void submitRequest(Object value);

	/**
	 * Clears what the console shows.
	 */
	void clear();

	/**
	 * Closes the console, and what it writes to.
	 */
	void close();

	/**
	 * @return what the console holds or writes to
	 */
	Object getContent();

	/**
	 * @return whether the console writes what it receives
	 */
	boolean isEnabled();

	/**
	 * @param enabled
	 *            whether the console writes what it receives
	 */
	void setEnabled(boolean enabled);

	/**
	 * @return whether the console is shown to the user
	 */
	boolean isVisible();

	/**
	 * @param visible
	 *            whether the console is shown to the user
	 */
	void setVisible(boolean visible);
}
