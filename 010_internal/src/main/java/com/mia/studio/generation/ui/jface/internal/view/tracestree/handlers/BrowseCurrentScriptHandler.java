package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.PackageElement;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.util.TraceHelper;

/**
 * Command handler that opens the script action for the selected trace step, informing the user
 * when none can be found.
 */
public class BrowseCurrentScriptHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		
		// Unlike sibling handlers, an empty menu selection also falls back to the Traces Tree view
		// selection.
		if (sel == null || sel.isEmpty()) {
			
			// Retrieve selection from Traces Tree view
			ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(false);
			sel = tracesTreeView.getSelection();
		}
		
		if (sel instanceof IStructuredSelection) {

			// Get step
			Object step = ((IStructuredSelection) sel).getFirstElement();

			// Get action
			final PackageElement action = getElement(step);
			// Also reached for an empty selection, where the first element is null, so the user
			// sees the missing-script message.
			if (action == null) {
				MessageDialog.openInformation(HandlerUtil.getActiveShell(event),
						Messages.BrowseCurrentScriptHandler_ErrorDialogTitle,
						Messages.BrowseCurrentScriptHandler_MissingScriptMessage);
			} else {
				
				// Browse action
				IEditorUtils.INSTANCE.openPackageEditorFor(action);
			}
		}

		return null;
	}

	/**
	 * Get the best place to open script for this step
	 * 
	 * @param data
	 *            the selected element
	 * @return the script element to open, or <code>null</code> if none is found
	 */
	private static PackageElement getElement(Object data) {
		PackageElement element = null;

		if (data instanceof TraceActionStep) {
			
			// Get action
			element = ((TraceActionStep) data).getAction();
			
		} else if (data instanceof PathStep) {

			// Get next TraceActionStep in path
			TraceActionStep ancestor = (TraceActionStep) TraceHelper.findFirstAncestorOfType(TraceActionStep.class,
					(PathStep) data);

			// A path step with no action step ancestor gives null.
			if (ancestor != null) {
				
				// Get action
				element = ancestor.getAction();
			}
		}

		return element;
	}
	
}
