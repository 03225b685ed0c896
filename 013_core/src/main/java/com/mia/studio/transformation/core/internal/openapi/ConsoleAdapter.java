/*
 * Presents a ProgressMonitor as a script console. Reads report an abort when the monitor is
 * cancelled, and submitted requests are forwarded as progress text to evaluation or project
 * monitors only when logging was asked for. Every other console operation does nothing.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.core.console.AbstractConsole;
import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.openapi.oem.ProgressMonitor;
import com.mia.openapi.oem.ProjectMonitor;

class ConsoleAdapter extends AbstractConsole
{
	private final ProgressMonitor fMonitor;
	private final boolean fShowLog;

	ConsoleAdapter(final ProgressMonitor monitor, final boolean showLog)
	{
		this.fMonitor = monitor;
		this.fShowLog = showLog;
	}

	ConsoleAdapter(final ProgressMonitor monitor)
	{
		// ProjectMonitorAdapter uses this form, so its console never forwards log text.
		this(monitor, false);
	}

	@Override
	public Object read()
	{
		// Null means no pending input; ABORT_REQUEST is returned on each read for as long as the
		// monitor stays cancelled.
		Object result = null;
		if (fMonitor.isCancelled())
			result = ABORT_REQUEST;
		return result;
	}

	@Override
	public void clear()
	{
		// Does nothing
	}

	@Override
	public void close()
	{
		// Does nothing
	}

	public Object getContent()
	{
		return fMonitor;
	}

	public boolean isEnabled()
	{
		return false;
	}

	public boolean isVisible()
	{
		return false;
	}

	public void setEnabled(final boolean value)
	{
		// Does nothing
	}

	public void setVisible(final boolean value)
	{
		// Does nothing
	}

	public void submitRequest(final String requestName, final Object value)
	{
		// Monitors of any other type ignore the request, and the whole method does nothing when
		// fShowLog is false.
		if (fShowLog)
			if (fMonitor instanceof EvaluationMonitor)
				((EvaluationMonitor) fMonitor).worked(String.valueOf(value));
			else if (fMonitor instanceof ProjectMonitor)
				((ProjectMonitor) fMonitor).worked(String.valueOf(value));
	}

	@Override
	public void write(final Object value)
	{
		// Does nothing
	}

}
