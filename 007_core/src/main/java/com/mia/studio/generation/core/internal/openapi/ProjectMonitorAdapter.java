/*
 * Turns project-loading callbacks into progress reports on a ProjectMonitor; when the monitor is
 * null, progress reporting is skipped. On interruption, the adapter records the error and aborts
 * loading.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import scriptor.generic.kernel.ProjectLoadingException;
import scriptor.generic.kernel.ProjectLoadingHandler;

public class ProjectMonitorAdapter implements ProjectLoadingHandler
{
	private final ProjectMonitor monitor;
	private Console console;
	
	private int index;
	private int count;
	
	private ProjectLoadingException loadingError;
	
	public ProjectMonitorAdapter(ProjectMonitor monitor)
	{
		this.monitor = monitor;
		this.console = new ConsoleAdapter(monitor);
	}
	
	protected ProjectLoadingException getLoadingError()
	{
		return loadingError;
	}
	
	public void loadingStarted(String projectName, int elementCount)
	{
		if (monitor != null)
		{
			// The task has one unit per element plus one for compiling; with 3 elements it has 4
			// units: three from loadingStarted(element) and one from the compiling report.
			monitor.startTask("Loading " + projectName, elementCount + 1);
			count = elementCount;
		}
	}

	public void loadingFinished()
	{
		if (monitor != null)
		{
			monitor.endTask();
		}
	}
	
	public void loadingCompleted(MSGenerationArtefact element)
	{
	}

	public void loadingFinished(MSGenerationArtefact element)
	{
		if (monitor != null)
		{
			// index counts the elements started, so when it equals count the last element has been
			// reached and the final unit is reported as compiling; without a monitor, index stays
			// 0.
			if (index == count)
			{
				monitor.worked("Compiling elements");
			}
		}
	}

	public void loadingInterrupted(MSGenerationArtefact element,
		ProjectLoadingException error) throws AbortedException
	{
		if (monitor != null)
		{
			monitor.setCancelled(true);
		}
		// Kept so the caller can read the cause through getLoadingError after catching
		// AbortedException.
		loadingError = error;
		throw new AbortedException();
	}

	public void loadingStarted(MSGenerationArtefact element)
	{
		if (monitor != null)
		{
			index++;
			String taskName = "Loading " + element.eClass().getName() + " " + element.getBundleSymbolicName() + "/" + element.getPath();
			monitor.worked(taskName);
		}
	}

	public void resolutionStarted(String projectName)
	{
	}
	
	public boolean isCanceled()
	{
		return false;
	}

	public Console getConsole()
	{
		return console;
	}

	public void setConsole(Console console)
	{
		this.console = console;
	}
	
}
