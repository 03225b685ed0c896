package com.mia.core.log;

import com.mia.core.console.Console;

import java.io.OutputStream;

/**
 * A log manager that writes to streams given by its user; a console writes to the stream set at
 * the time of each write, and drops what it gets while no stream is set. Closing the consoles
 * leaves the streams open: they belong to the user.
 */
public class StreamLogManager extends AbstractLogManager {

	/**
	 * Volatile so a stream set on one thread is seen by writes on another.
	 */
	private volatile OutputStream fOutStream;

	private volatile OutputStream fErrStream;

	private volatile OutputStream fEvaluationStream;

	@Override
	protected Console createDefaultOutConsole() {
		// The stream is fetched at each write, so setOutStream takes effect at the next write. The
		// null closer leaves the stream open.
		return new StreamConsole(this::getOutStream, null);
	}

	@Override
	protected Console createDefaultErrConsole() {
		return new StreamConsole(this::getErrStream, null);
	}

	@Override
	protected Console createDefaultEvaluationConsole() {
		return new StreamConsole(this::getEvaluationStream, null);
	}

	public OutputStream getOutStream() {
		return fOutStream;
	}

	public void setOutStream(final OutputStream stream) {
		fOutStream = stream;
	}

	public OutputStream getErrStream() {
		return fErrStream;
	}

	public void setErrStream(final OutputStream stream) {
		fErrStream = stream;
	}

	public OutputStream getEvaluationStream() {
		return fEvaluationStream;
	}

	public void setEvaluationStream(final OutputStream stream) {
		fEvaluationStream = stream;
	}
}
