/*
 * Wraps a scheduled TransformationJob as a java.lang.Process so launch code can treat a
 * transformation as a process. The constructor schedules the job at once. waitFor and destroy join
 * the job and then set the terminated flag, and exitValue and the stream getters read that flag.
 * After termination the streams are replaced by empty ones, and writes to the process input go to
 * a fresh in-memory buffer that nothing keeps.
 */
package com.mia.studio.transformation.core.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

import scriptor.trans.Scriptor;

class TransformationProcess extends Process
{

	private final TransformationJob job;
	/**
	 * Set only after a successful join in waitFor or destroy, and never reset.
	 */
	private boolean terminated;

	public TransformationProcess(final ILaunch launch, final Scriptor scriptor, final String scenarioUri)
			throws CoreException
	{
		job = new TransformationJob(launch, scriptor, scenarioUri);
		job.schedule();
	}

	public int exitValue()
	{
		// Once terminated the exit code is always 0; before that, the Process contract calls for
		// IllegalThreadStateException.
		if (terminated)
			return 0;
		else
			throw new IllegalThreadStateException();
	}

	public int waitFor() throws InterruptedException
	{
		if (!terminated)
			try
			{
				job.join();
				terminated = true;
			}
			catch (final InterruptedException e)
			{
				// On interruption the flag stays false and 0 is still returned.
				MiaStudioLogger.logError(e, MiaStudioTransformationCorePlugin.getDefault());
			}
		return 0;
	}

	public void destroy()
	{
		if (!terminated)
		{
			// cancel only requests a stop, so the join below waits for the job to end before the
			// process counts as terminated.
			job.cancel();
			try
			{
				job.join();
				terminated = true;
			}
			catch (final InterruptedException e)
			{
				MiaStudioLogger.logError(e, MiaStudioTransformationCorePlugin.getDefault());
			}
		}
	}

	public InputStream getErrorStream()
	{
		final InputStream result;
		if (!terminated)
			result = job.getErrStream();
		else
			result = new ByteArrayInputStream(new byte[0]);
		return result;
	}

	public InputStream getInputStream()
	{
		final InputStream result;
		if (!terminated)
			result = job.getOutStream();
		else
			result = new ByteArrayInputStream(new byte[0]);
		return result;
	}

	public OutputStream getOutputStream()
	{
		return new ByteArrayOutputStream();
	}

}
