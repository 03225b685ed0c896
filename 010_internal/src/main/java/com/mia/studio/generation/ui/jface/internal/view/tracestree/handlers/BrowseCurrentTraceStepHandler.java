/*
 * Opens the trace step view and the Traces Tree view, then shows the tree's current selection in
 * the step view; the event's menu selection is not consulted.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;

public class BrowseCurrentTraceStepHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Show view
		ITraceStepView view = ITraceStepViewFactory.INSTANCE.openView(true);
		
		// Get the Traces TreeViewer current selection
		ITracesTreeView traceTreeViewer = ITracesTreeViewFactory.INSTANCE.openView(true);
		// The selection is passed on unfiltered, whatever its size or element types; any choice
		// among its elements is left to browseSelectedStep.
		ISelection selection = traceTreeViewer.getSelection();
		
		// Show the Trace Step
		view.browseSelectedStep(selection);
		
		return null;
	}

}
