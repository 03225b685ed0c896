/*
 * Reports project loading to a ProjectMonitor. It opens a task sized to the element count plus
 * one, reports one work step per element started, and adds a compiling step once the last element
 * finishes. An interruption marks the monitor cancelled, stores the error for getLoadingError and
 * aborts loading by throwing.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.openapi.oem.ProjectMonitor;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

import scriptor.trans.rules.ProjectLoadingHandler;

class ProjectMonitorAdapter implements ProjectLoadingHandler
{
	private final ProjectMonitor monitor;
	private Console console;

	private int index;
	private int count;

	private InvocationTargetException loadingError;

	ProjectMonitorAdapter(final ProjectMonitor monitor)
	{
		this.monitor = monitor;
		this.console = new ConsoleAdapter(monitor);
	}

	public InvocationTargetException getLoadingError()
	{
		return this.loadingError;
	}

	public JFrame getFrame()
	{
		return null;
	}

	public void loadingStarted(final String projectName,
			final int elementCount)
	{
		// The extra unit leaves room for the compiling step, so 3 elements give a task size of 4.
		monitor.startTask("Loading " + projectName, elementCount + 1); //$NON-NLS-1$
		count = elementCount;
	}

	public void loadingFinished()
	{
		monitor.endTask();
	}

	public void loadingCompleted(final MSArtefact element)
	{
	}

	public void loadingFinished(final MSArtefact element)
	{
		// index counts elements started, so with count 3 the compiling step is reported on the
		// first element finish that comes after the third start.
		if (index == count)
			monitor.worked("Compiling elements"); //$NON-NLS-1$
	}

	public void loadingInterrupted(final MSArtefact element,
			final InvocationTargetException error) throws AbortedException
	{
		// Cancelling first means the ConsoleAdapter's read returns an abort request from now on.
		monitor.setCancelled(true);
		this.loadingError = error;
		throw new AbortedException();
	}

	public void loadingStarted(final MSArtefact element)
	{
		index++;
		monitor.worked("Loading " + element); //$NON-NLS-1$
	}

	public Console getConsole()
	{
		return console;
	}

	public void setConsole(final Console console)
	{
		this.console = console;
	}

}
