/*
 * Handles the command that compares a generated file result with its source. execute takes the
 * first element selected in the generation results view and passes it, with the active page, to
 * doBrowserResult. doBrowserResult opens the comparison, or shows an information dialog when the
 * element is not a FileResult. setEnabled decides from the menu selection, so the command is
 * offered only for a single result whose source differs from its output.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.results.FileResultEditorInput;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.FileResult;

public class CompareWithSourceHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.CompareGenerationResultWithSource"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final IWorkbenchPage workbenchPage = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		final IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE.openView(true);
		final ISelection selection = view.getSelection();
		
		// Other selection types do nothing. An empty structured selection yields a null first
		// element, which doBrowserResult answers with the no-source dialog.
		if(selection instanceof IStructuredSelection) {
			doBrowserResult(workbenchPage, ((IStructuredSelection)selection).getFirstElement());
		}
		
		return null;
	}
	
	/*
	 * Opens a compare editor between the file result and its source, closing any editor already open on it.
	 */
	public static void doBrowserResult(final IWorkbenchPage workbenchPage, final Object result) {
		if(result instanceof FileResult) {
			final FileResultEditorInput editorInput = new FileResultEditorInput((FileResult)result, FileResultEditorInput.CompareKind.Source);
			// findEditor matches editors by their input, so it finds an editor opened earlier on
			// the same result with the Source kind. That editor is closed without saving before
			// the new compare editor opens.
			final IEditorPart editor = workbenchPage.findEditor(editorInput);
			if(editor != null) {
				workbenchPage.closeEditor(editor, false);
			}
			CompareUI.openCompareEditor(editorInput);
		}
		else {
			MessageDialog.openInformation(workbenchPage.getWorkbenchWindow().getShell(), Messages.CompareWithSourceHandler_CompareWithSource, Messages.CompareWithSourceHandler_NoSourceFound);
		}
	}
	
	
	public final void setEnabled(final Object evaluationContext) {
		if(evaluationContext instanceof IEvaluationContext) {
			final IEvaluationContext srcEvaluationContext = (IEvaluationContext)evaluationContext;
			final Object selection = srcEvaluationContext.getVariable("activeMenuSelection"); //$NON-NLS-1$
			// The handler is enabled only when exactly one element is selected, it is a
			// FileResult, and its source is not the same as its output. If the context is not an
			// IEvaluationContext, or the menu selection is not structured, the enabled state stays
			// as it was.
			if(selection instanceof IStructuredSelection) {
				Object element = ((IStructuredSelection)selection).getFirstElement();
				setBaseEnabled(((IStructuredSelection)selection).size() == 1 && element instanceof FileResult && !((FileResult)element).isSourceSameAsOutput());
			}
		}
	}
}
