/*
 * Deletes the traces behind the selected launch configurations. For each launch it reads the trace
 * identifier attribute and removes that trace from the default trace manager, then drops all the
 * launches from the traces tree history in one call. Launches come from the event selection or,
 * when that holds none, from the selection inside an active traces tree part. setEnabled checks
 * the menu selection, then the current selection, then the active traces tree part, in that order.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces.handler;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.internal.traces.ITraceManager;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.view.traces.ITracesTreePart;
import com.mia.studio.transformation.ui.jface.internal.view.traces.ITracesViewHelper;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler deleting a selected trace.
 */
public class DeleteTraceHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<ILaunchConfiguration> launches = ViewUtils.getFromSelection(event, ILaunchConfiguration.class);
		// An empty selection falls back to the launches selected in an active traces tree; with
		// any other part the list stays empty and nothing happens.
		if (launches.isEmpty()) {
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			if (part instanceof ITracesTreePart) {
				launches = ((ITracesTreePart)part).getSelectedLaunches();
			}
		}

		if (!launches.isEmpty()) {
			for (ILaunchConfiguration launch : launches) {
				removeTrace(launch);
			}
			// Called once after the loop so the tree history is updated for the whole batch,
			// including launches whose trace had no identifier.
			ITracesViewHelper.INSTANCE.removeFromTracesTreeHistory(launches);
		}
		
		return null;
	}

	private static void removeTrace(ILaunchConfiguration launch) {
		String launchID = null;

		try {
			// Without the identifier attribute, or when reading it fails, no trace is removed
			// here, but the launch still leaves the tree history afterwards.
			launchID = launch.getAttribute("mia.transformation.traceIdentifier", (String)null); //$NON-NLS-1$
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
		if (launchID != null) {
			ITraceManager.DEFAULT.removeTrace(launchID);
		}
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		// Assumes the framework passes an IEvaluationContext; each check accepts either a
		// selection that holds launch configurations or a single launch configuration object.
		IEvaluationContext context = (IEvaluationContext) evaluationContext;
		Object selection = context.getVariable("activeMenuSelection"); //$NON-NLS-1$
		boolean enabled = 
				((selection instanceof ISelection)
						&& ViewUtils.selectionHasElementsOfType(((ISelection)selection), ILaunchConfiguration.class))
					|| (selection instanceof ILaunchConfiguration);
		if (!enabled) {
			selection = context.getVariable("selection"); //$NON-NLS-1$
			enabled = 
					((selection instanceof ISelection)
							&& ViewUtils.selectionHasElementsOfType(((ISelection)selection), ILaunchConfiguration.class))
						|| (selection instanceof ILaunchConfiguration);
		}

		// The last check matches the fallback in execute: an active traces tree with at least one
		// selected launch.
		if (!enabled) {
			Object part = context.getVariable("activePart"); //$NON-NLS-1$
			enabled = (part instanceof ITracesTreePart) && !((ITracesTreePart)part).getSelectedLaunches().isEmpty();
		}
		setBaseEnabled(enabled);
	}

}
