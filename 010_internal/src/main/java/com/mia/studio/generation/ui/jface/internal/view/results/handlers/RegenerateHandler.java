/*
 * Regenerates the single build result chosen from a context menu by passing its action and target
 * to UnitGenerateOperation.regenerate. setEnabled records in fEnabled whether the menu selection
 * is exactly one BuildResult, and isEnabled reports that flag, which starts as false.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.UnitGenerateOperation;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.BuildResult;

public class RegenerateHandler extends AbstractHandler {

	private boolean fEnabled;

	public Object execute(ExecutionEvent event)
			throws ExecutionException {
		final IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
		final Object object = selection.getFirstElement();
		if (object instanceof BuildResult) {
			BuildResult buildResult = (BuildResult) object;
			// Only the first element is used. setEnabled already limits the enabled command to a
			// one-element selection of a BuildResult.
			UnitGenerateOperation.regenerate(buildResult.getAction(), buildResult.getTarget());
		}
		return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		// Anything other than an evaluation context leaves the handler disabled.
		if (!(evaluationContext instanceof IEvaluationContext)) {
			fEnabled = false;
			return;
		}
		final IEvaluationContext srcEvaluationContext = (IEvaluationContext)evaluationContext;
		final Object menuSelection = srcEvaluationContext.getVariable("activeMenuSelection"); //$NON-NLS-1$
		// A missing or non-structured menu selection becomes null and falls to the disabled
		// branch, as does a selection of zero or several elements.
		final IStructuredSelection selection = menuSelection instanceof IStructuredSelection ? (IStructuredSelection) menuSelection : null;
		if (selection != null && selection.size() == 1) {
			fEnabled = selection.getFirstElement() instanceof BuildResult;
		} else {
			fEnabled = false;
		}
	}

	@Override
	public boolean isEnabled() {
		return fEnabled;
	}

}
