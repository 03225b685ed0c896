/*
 * Saves one trace to a file the user chooses. The trace is found from the selected launch
 * configurations, falling back to the selection of an active traces tree, and then looked up by
 * its trace identifier attribute in the default trace manager. With no launch at all, a selected
 * trace step is walked up to its root step to reach the trace. doSave is public and static and
 * needs only a shell and a trace.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces.handler;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.internal.traces.ITraceManager;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.view.traces.ITracesTreePart;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.trace.Trace;
import scriptor.trans.trace.TraceStep;

/**
 * Handler saving a selected trace.
 */
public class SaveTraceHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Trace trace = null;
		List<ILaunchConfiguration> launches = ViewUtils.getFromSelection(event, ILaunchConfiguration.class);
		if (launches.isEmpty()) {
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			if (part instanceof ITracesTreePart) {
				launches = ((ITracesTreePart)part).getSelectedLaunches();
			}
		}

		// No launch from either source, so try the trace step selection instead.
		if (launches.isEmpty()) {
			trace = findTraceBySteps(event);
		} else {
			String traceID = null;
			try {
				// Only the first launch is used; any other selected launches are ignored.
				traceID = launches.get(0).getAttribute("mia.transformation.traceIdentifier", (String)null); //$NON-NLS-1$
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
			if (traceID != null) {
				trace = ITraceManager.DEFAULT.getTrace(traceID);
			}
		}

		// trace stays null when no launch or step led to one, and then no dialog opens.
		if (trace != null) {
			doSave(HandlerUtil.getActiveShell(event), trace);
		}
		
		return null;
	}

	private static Trace findTraceBySteps(ExecutionEvent event) {
		Trace trace = null;
		
		List<TraceStep> steps = ViewUtils.getFromSelection(event, TraceStep.class);
		if (!steps.isEmpty()) {
			TraceStep step = steps.get(0);
			// Climbs the parent chain; a step with no RootStep ancestor ends at null, which leaves
			// trace null.
			while ((step != null) && !(step instanceof Trace.RootStep)) {
				step = step.getParent();
			}
			if (step instanceof Trace.RootStep) {
				trace = ((Trace.RootStep)step).getTrace();
			}
		}
		
		return trace;
	}

	public static void doSave(Shell shell, Trace trace) {
		FileDialog dialog = new FileDialog(shell);
		// The dialog asks for confirmation before replacing an existing file, and it suggests the
		// name trace.xml.
		dialog.setOverwrite(true);
		dialog.setFileName("trace.xml"); //$NON-NLS-1$
		String path = dialog.open();
		
		// A null path means the dialog was cancelled; write errors are only logged, not shown to
		// the user.
		if (path != null) {
			try {
				trace.save(new File(path));
			} catch (IOException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
	}

}
