/*
 * Copies the absolute paths of the build results selected in the generation results view to the
 * system clipboard, one per line. setEnabled computes enablement from the menu selection and keeps
 * it in a static flag, so every instance of this handler reports the same state through isEnabled.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.NotRegeneratedFile;

public class CopyResultNameHandler extends AbstractHandler {

	private static boolean enabled = true;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		final IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE.openView(true);
		final ISelection selection = view.getSelection();
		if(selection instanceof IStructuredSelection) {

			String output = ""; //$NON-NLS-1$
			// Elements that are not BuildResult are skipped. Each path is followed by the platform
			// line separator, so two results give two lines plus a trailing separator. A selection
			// with no build results puts an empty string on the clipboard.
			for(Object nextResult: ((IStructuredSelection)selection).toList()) {
				if(nextResult instanceof BuildResult) {
					output += (((BuildResult)nextResult).getFile().getAbsolutePath() + LF); 
				}
			}

			// The AWT system clipboard is given the text with no owner, so nothing is notified
			// when other content later replaces it.
			final Clipboard clipboard =  Toolkit.getDefaultToolkit().getSystemClipboard();
			final StringSelection data = new StringSelection(output);
			clipboard.setContents(data, null);            

			return null;
		}

		return null;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	private static final String LF = System.getProperty("line.separator"); //$NON-NLS-1$

	public final void setEnabled(final Object evaluationContext) {
		if(evaluationContext instanceof IEvaluationContext) {
			final IEvaluationContext srcEvaluationContext = (IEvaluationContext)evaluationContext;
			if(srcEvaluationContext.getVariable("activeMenuSelection") instanceof IStructuredSelection) { //$NON-NLS-1$
				final IStructuredSelection selection = (IStructuredSelection) srcEvaluationContext.getVariable("activeMenuSelection"); //$NON-NLS-1$
				// The handler is disabled when the first element is a ResultContent or a
				// CodePortion, or when any selected element is a NotRegeneratedFile. If the menu
				// selection is not structured, the previous value is kept.
				enabled = !(selection.getFirstElement() instanceof ResultContent) && !containsNotRegeneratedFile(selection) && !(selection.getFirstElement() instanceof CodePortion); 
			}
		}
		else {
			enabled = false;
		}
	}

	/**
	 * Stops at the first NotRegeneratedFile it finds. An empty selection returns false.
	 */
	public static boolean containsNotRegeneratedFile(IStructuredSelection selection) {
		boolean contains = false;
		for (Object object : selection.toArray()) {
			if (object instanceof NotRegeneratedFile) {
				contains = true;
				break;
			}
		}
		return contains;
	}

}
