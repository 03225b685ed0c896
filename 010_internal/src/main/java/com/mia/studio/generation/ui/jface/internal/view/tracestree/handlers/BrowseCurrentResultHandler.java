package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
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
 * This class is a handler to browse current result in the Result View.
 */
public class BrowseCurrentResultHandler extends AbstractHandler {

	/** the 'enabled' context variable value */
	private boolean enabled = true;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		// The results view is opened before the selection is read, so it comes to front even when
		// nothing is browsed.
		IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE.openView(true);
		
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		
		// Falls back to the Traces Tree view selection when the command is not invoked from a
		// context menu.
		if (sel == null) {
			
			// Retrieve selection from Traces Tree view
			ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(false);
			sel = tracesTreeView.getSelection();
		}
		
		if (sel instanceof IStructuredSelection) {
			
			final List<?> currentSelect = ((IStructuredSelection) sel).toList();

			// Every selected TraceStep is browsed in order; other elements are skipped.
			for (Object step : currentSelect) {
				if (step instanceof TraceStep) {
					view.browseBuildResult(((TraceStep) step).getBuildResultStep());
				}
			}
		}
		
		return null;
	}

	/**
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public final boolean isEnabled() {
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
			// If the menu selection variable is missing or not structured, the previous enabled
			// value is kept.
			if (context.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME) instanceof IStructuredSelection) {
				final List<?> currentSelect = ((IStructuredSelection) context
						.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME)).toList();
				Iterator<?> it = currentSelect.iterator();
				// An empty structured selection leaves enabled unchanged.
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
