/*
 * Opens the package editor for the scenario of a selected ScenarioStep. The step comes from the
 * context-menu selection or, when there is none, from the Traces Tree view's current selection.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.trace.ScenarioStep;

public class BrowseCurrentScenarioHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		
		// When the event carries no menu selection, the Traces Tree view is obtained with
		// openView(false), and its own selection is used instead.
		if (sel == null) {
			
			// Retrieve selection from Traces Tree view
			ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(false);
			sel = tracesTreeView.getSelection();
		}
		
		// The first element is used only when it is a ScenarioStep; otherwise
		// nothing is done.
		if (sel instanceof IStructuredSelection) {

			// Get step
			Object step = ((IStructuredSelection) sel).getFirstElement();

			// Browse scenario
			if (step instanceof ScenarioStep) {
				// The editor is opened for the scenario that the step refers to, not for the step
				// itself.
				IEditorUtils.INSTANCE.openPackageEditorFor(((ScenarioStep) step).getScenario());
			}
		}

		return null;
	}
	
}
