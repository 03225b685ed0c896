/*
 * Opens a compare editor on two file results selected in the generation results view. execute
 * passes the first two selected elements to doBrowserResult, which builds a FileResultEditorInput
 * from them. It closes any open editor on an equal input and opens a fresh comparison. For any
 * other pair of types it shows an information dialog instead. setEnabled allows the command only
 * for a context-menu selection of exactly two FileResult objects.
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

/**
 * Compare the contents of the two files that are selected.
 */
@SuppressWarnings("restriction")
public class CompareWithEachOtherHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.CompareGenerationResultWithEachOther";

	/**
	 * Compare the two files selected in the generation results view.
	 * 
	 * @throws ExecutionException
	 *             if a problem is encountered
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage activePage = HandlerUtil.getActiveWorkbenchWindow(event)
				.getActivePage();
		IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE
				.openView(true);
		ISelection selection = view.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] selectedObjects = ((IStructuredSelection) selection)
					.toArray();
			// Only the first two elements are passed on, in selection order: the first as the
			// selected result and the second as the other one.
			doBrowserResult(activePage, selectedObjects[0], selectedObjects[1]);
		}
		return null;

	}

	public static void doBrowserResult(IWorkbenchPage activePage,
			Object selectedResult, Object otherSelectedResult) {

		if (selectedResult instanceof FileResult
				&& otherSelectedResult instanceof FileResult) {

			// The argument order follows the selection order, so which file is passed first
			// depends on how the user selected them.
			FileResultEditorInput compareEditorInput = new FileResultEditorInput(
					(FileResult) selectedResult,
					(FileResult) otherSelectedResult);
			// findEditor matches open editors by input equality; a match is closed without saving,
			// so the comparison always opens in a new editor.
			IEditorPart findEditor = activePage.findEditor(compareEditorInput);
			if (findEditor != null) {
				activePage.closeEditor(findEditor, false);
			}
			CompareUI.openCompareEditor(compareEditorInput);
		} else {
			// Reached when either object is not a FileResult, which can happen when
			// doBrowserResult is called directly by other code.
			MessageDialog.openInformation(activePage.getWorkbenchWindow()
					.getShell(),
					Messages.CompareWithEachOtherHandler_CompareWithEachOther,
					Messages.CompareWithEachOtherHandler_IncompatibleTypes);
		}
	}

	/**
	 * Enable the command if and only if its contents makes sense. That's the
	 * case when exactly two FileResult objects are selected.
	 */
	public final void setEnabled(final Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			Object selection = context.getVariable("activeMenuSelection");
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				Object[] selectedObjects = sel.toArray();
				// For example, two FileResults enable the command, while three elements, or a
				// FileResult paired with a CodePortion, disable it; without a structured menu
				// selection, the last state is kept.
				setBaseEnabled(selectedObjects.length == 2
						&& selectedObjects[0] instanceof FileResult
						&& selectedObjects[1] instanceof FileResult);
			}
		}
	}
}
