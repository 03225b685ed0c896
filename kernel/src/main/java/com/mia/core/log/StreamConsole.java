package com.mia.core.log;

import com.mia.core.console.AbstractConsole;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * A console that writes to the stream its owner gives at each write; writes are dropped while
 * there is no stream or the console is disabled.
 */
class StreamConsole extends AbstractConsole {

	/**
	 * The platform separator, "\n" or "\r\n".
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	private final Supplier<OutputStream> fStream;

	private final Runnable fCloser;

	private boolean fEnabled = true;

	private boolean fVisible = true;

	/**
	 * @param stream
	 *            gives the stream to write to, or null
	 * @param closer
	 *            run by {@link #close()}, or null when closing the console leaves the stream open
	 */
	StreamConsole(final Supplier<OutputStream> stream, final Runnable closer) {
		fStream = stream;
		fCloser = closer;
	}

	public void write(final Object value) {
		print(String.valueOf(value));
	}

	/**
	 * Writes the value of any request as a line.
	 */
	public void submitRequest(final String requestName, final Object value) {
		print(String.valueOf(value) + LINE_SEPARATOR);
	}

	private void print(final String text) {
		// A disabled console never asks for the stream, so a FileLogManager file is not opened.
		if (fEnabled) {
			// Locked so that text from concurrent writes does not interleave.
			synchronized (this) {
				OutputStream stream = fStream.get();
				if (stream != null) {
					try {
						// UTF-8 whatever the platform charset.
						stream.write(text.getBytes(StandardCharsets.UTF_8));
						stream.flush();
					} catch (IOException ex) {
						// A log that cannot be written must not stop the work it logs.
						setEnabled(false);
					}
				}
			}
		}
	}

	public void clear() {
		// a stream cannot be cleared
	}

	public void close() {
		if (fCloser != null) {
			fCloser.run();
		}
	}

	public Object getContent() {
		// The stream itself, null while there is none.
		return fStream.get();
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setEnabled(final boolean enabled) {
		fEnabled = enabled;
	}

	public boolean isVisible() {
		return fVisible;
	}

	public void setVisible(final boolean visible) {
		fVisible = visible;
	}
}
