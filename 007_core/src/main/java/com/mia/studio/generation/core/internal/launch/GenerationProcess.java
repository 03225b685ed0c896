/*
 * Runs a generation launch as a java.lang.Process by wrapping a GenerationJob that the constructor
 * schedules at once. The job's completion is tracked only through the terminated flag, which
 * waitFor and destroy set after joining the job. Until then, exitValue throws and the error and
 * output streams come from the job; afterwards both are empty. The exit value is 0 whenever it is
 * available.
 */
package com.mia.studio.generation.core.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.debug.core.ILaunch;

import scriptor.generic.Scriptor;

/**
 * A {@link java.lang.Process} implementation to execute Generation Launch jobs.
 *
 */
class GenerationProcess extends Process {

	private final GenerationJob job;
	/**
	 * Set only after a join on the job returns without interruption; it is never reset.
	 */
	private boolean terminated;

	public GenerationProcess(final ILaunch launch, final Scriptor scriptor, final String launchName) throws IOException {
		super();
		job = new GenerationJob(launch, scriptor, launchName);
		job.schedule();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int exitValue() {
		if (!terminated) {
			throw new IllegalThreadStateException();
		}
		return 0;
	}

	@Override
	public int waitFor() throws InterruptedException {
		if (!terminated) {
			try {
				job.join();
				terminated = true;
			} catch (final InterruptedException e) {
				MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin.getDefault());
			}
		}
		return 0;
	}

	@Override
	public void destroy() {
		if (!terminated) {
			// Cancel is only a request, so the join waits for the job to stop before it is marked
			// terminated.
			job.cancel();
			try {
				job.join();
				terminated = true;
			} catch (final InterruptedException e) {
				MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin.getDefault());
			}
		}
	}

	@Override
	public InputStream getErrorStream() {
		InputStream result;
		if (!terminated) {
			result = job.getErrStream();
		} else {
			result = new ByteArrayInputStream(new byte[0]);
		}
		return result;
	}

	@Override
	public InputStream getInputStream() {
		InputStream result;
		if (!terminated) {
			result = job.getOutStream();
		} else {
			result = new ByteArrayInputStream(new byte[0]);
		}
		return result;
	}

	@Override
	public OutputStream getOutputStream() {
		// Each call returns a new buffer that is never handed to the job, so anything written to
		// it does not reach the generation.
		return new ByteArrayOutputStream();
	}

}
