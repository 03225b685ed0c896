/*
 * Attaches a StreamLogManager to an engine's scriptor beside the log manager the scriptor already
 * had, so script logging reaches both. It then exposes that stream manager's out, error and
 * evaluation streams through the LogManager interface.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.core.log.MultiLogManager;
import com.mia.core.log.StreamLogManager;
import com.mia.openapi.oem.LogManager;
import com.mia.openapi.oem.TransformationEngine;

import java.io.OutputStream;

class LogManagerImpl implements LogManager
{
	private final TransformationEngineImpl engine;
	private final StreamLogManager streamLog;

	LogManagerImpl(final TransformationEngineImpl engine)
	{
		this.engine = engine;
		streamLog = new StreamLogManager();
		// Reads the current manager before replacing it. Constructing this twice on the same
		// engine nests the first MultiLogManager inside the second.
		final com.mia.core.log.LogManager log = engine.getScriptor()
				.getLogManager();
		final MultiLogManager multiLog = new MultiLogManager(new com.mia.core.log.LogManager[] {
				log, streamLog});
		engine.getScriptor().setLogManager(multiLog);
	}

	public TransformationEngine getEngine()
	{
		return engine;
	}

	public OutputStream getOutStream()
	{
		return streamLog.getOutStream();
	}

	public OutputStream getErrStream()
	{
		return streamLog.getErrStream();
	}

	public OutputStream getEvaluationStream()
	{
		return streamLog.getEvaluationStream();
	}

	/**
	 * The setters change only the StreamLogManager's streams; the scriptor's earlier log manager
	 * keeps its own output.
	 */
	public void setOutStream(final OutputStream value)
	{
		streamLog.setOutStream(value);
	}

	public void setErrStream(final OutputStream value)
	{
		streamLog.setErrStream(value);
	}

	public void setEvaluationStream(final OutputStream value)
	{
		streamLog.setEvaluationStream(value);
	}

}
