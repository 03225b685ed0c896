/*
 * Adds caller-settable output streams to an engine's logging. Construction replaces the engine's
 * log manager with a MultiLogManager that holds the previous manager and a StreamLogManager, and
 * the stream getters and setters act on that StreamLogManager.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.core.log.MultiLogManager;
import com.mia.core.log.StreamLogManager;
import com.mia.openapi.oem.LogManager;

import java.io.OutputStream;

public class LogManagerImpl implements LogManager
{
	private final StreamLogManager streamLog = new StreamLogManager();
	
	LogManagerImpl(GenerationEngineImpl engine)
	{
		com.mia.core.log.LogManager log = engine.getScriptor().getLogManager();
		// The previous manager comes first in the array; building a second LogManagerImpl on the
		// same engine wraps this combined manager again.
		MultiLogManager multiLog = new MultiLogManager( new com.mia.core.log.LogManager[] { log, streamLog } );
		engine.getScriptor().setLogManager(multiLog);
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
	
	public void setOutStream(OutputStream value)
	{
		streamLog.setOutStream(value);
	}

	public void setErrStream(OutputStream value)
	{
		streamLog.setErrStream(value);
	}
	
	public void setEvaluationStream(OutputStream value)
	{
		streamLog.setEvaluationStream(value);
	}
}
