/*
 * Selects, in the traces tree view, the trace step that corresponds to the build result selected
 * in the generation results view. execute opens both views, looks up the step through the result's
 * manager trace and sets it as the tree view's selection. Enablement lives in a static flag:
 * setEnabled(Object) recomputes it from the context-menu selection, and the no-argument setEnabled
 * resets it to true.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.NotRegeneratedFile;
import scriptor.generic.trace.TraceStep;

@SuppressWarnings({ "restriction", "rawtypes" })
public class BrowseTraceStepHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BrowseTraceStep";

	// Static, so a value computed for one handler instance is seen by all of them; isEnabled
	// returns it directly instead of the base class state.
	private static boolean enabled = true;

	/**
	 * Select, in the traces tree view, the trace step of the result selected
	 * in the generation results view.
	 * 
	 * @throws ExecutionException
	 *             if a problem is encountered
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE
				.openView(true);
		// The tree view is opened before the selection is read, so it is available to receive the
		// new selection.
		ITracesTreeView treeview = ITracesTreeViewFactory.INSTANCE
				.openView(true);
		ISelection selection = view.getSelection();
		if (selection instanceof IStructuredSelection) {
			// Only the first selected element is followed, even when several are selected.
			final Object selectedObject = ((IStructuredSelection) selection)
					.getFirstElement();
			if (selectedObject instanceof BuildResult) {
				// The step is found through the result's own manager trace, keyed by the result
				// itself.
				TraceStep traceStep = ((BuildResult) selectedObject)
						.getManager().getTrace()
						.getStep((BuildResult) selectedObject);
				treeview.setSelection(new StructuredSelection(traceStep));
			}
		}
		return null;

	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext ctx = (IEvaluationContext) evaluationContext;
			if (ctx.getVariable("activeMenuSelection") instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) ctx
						.getVariable("activeMenuSelection");
				// Disabled when the first element is a ResultContent or a CodePortion, or when any
				// element is a NotRegeneratedFile; for example, a selection of a BuildResult
				// followed by a NotRegeneratedFile disables it.
				enabled = !(selection.getFirstElement() instanceof ResultContent)
						&& !containsNotRegeneratedFile(selection)
						&& !(selection.getFirstElement() instanceof CodePortion);
			}
		} else {
			// An argument that is not an evaluation context turns the shared flag off; a context
			// without a structured menu selection leaves the flag unchanged.
			enabled = false;
		}
	}

	public static boolean containsNotRegeneratedFile(
			IStructuredSelection selection) {
		boolean result = false;
		// The loop stops at the first NotRegeneratedFile; an empty selection yields false.
		for (Object object : selection.toArray()) {
			if (object instanceof NotRegeneratedFile) {
				result = true;
				break;
			}
		}
		return result;
	}
	// Resets the shared flag to true without looking at any selection.
	public static void setEnabled() {
		enabled = true;
	}
}
