package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultView;
import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.trace.TraceStep;

/**
 * This command handler is used to show the build result of the selected trace step in {@link IFileResultView}
 */
public class BrowseCurrentResultFileOverViewHandler extends AbstractHandler {

	/** the 'enabled' context variable value */
	private boolean enabled = true;

	/**
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Falls back to the Traces Tree view selection when the command is not invoked from a
		// context menu.
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		
		if (sel == null) {
			
			// Retrieve selection from Traces Tree view
			ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(false);
			sel = tracesTreeView.getSelection();
		}
		
		// Only the first selected element is shown, and only when it is a TraceStep.
		if (sel instanceof IStructuredSelection) {
			// Get step
			final Object step = ((IStructuredSelection) sel).getFirstElement();
			if (!(step instanceof TraceStep)) {
				return null;
			}
			
			// Get FileResultView
			IFileResultView view = IFileResultViewFactory.INSTANCE.openView(true);
			
			// Show the File Over View
			view.show(((TraceStep) step).getBuildResultStep());
			
		}
		return null;
	}

	/**
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public final boolean isEnabled() {
		// Reflects the last value computed by setEnabled; it starts true until the first
		// evaluation.
		return enabled;
	}

	/**
	 * Get the correct value of the enablement and set the {@link #enabled} attribute with it.
	 * 
	 * @param evaluationContext
	 *            the context of the enablement.
	 */
	@SuppressWarnings("unchecked")
	public final void setEnabled(final Object evaluationContext) {
		// Enabled only while every element of the menu selection is a TraceStep with a build
		// result step; the loop stops at the first failure.
		if (evaluationContext instanceof IEvaluationContext) {
			final IEvaluationContext context = (IEvaluationContext) evaluationContext;
			// When the menu selection variable is absent or not structured, enabled keeps its
			// previous value rather than being reset.
			if (context.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME) instanceof IStructuredSelection) {
				final List<?> currentSelect = ((IStructuredSelection) context
						.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME)).toList();
				Iterator<?> it = currentSelect.iterator();
				// An empty structured selection leaves enabled unchanged, since the loop body
				// never runs.
				while (it.hasNext()) {
					final Object currentObject = it.next();
					if (currentObject instanceof TraceStep) {
						enabled = ((TraceStep) currentObject).getBuildResultStep() != null;
					} else {
						enabled = false;
					}
					if (!enabled) {
						break;
					}
				}
			}
		} else {
			enabled = false;
		}
	}
}
