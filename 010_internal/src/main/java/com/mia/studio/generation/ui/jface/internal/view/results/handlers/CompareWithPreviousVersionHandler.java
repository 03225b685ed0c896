/*
 * Opens a compare editor between a selected FileResult and its previous version. execute takes the
 * first element of the results view selection. doBrowserResult uses getFile to check that the
 * element is a FileResult backed by an existing workspace file. It then opens a
 * FileResultEditorInput of kind PreviousVersion, closing any editor already open on an equal
 * input. setEnabled applies the same getFile test and also requires exactly one selected element.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.results.FileResultEditorInput;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.FileResult;

/**
 * Compare the content of the given file with its previous version.
 */
@SuppressWarnings("restriction")
public class CompareWithPreviousVersionHandler extends AbstractHandler {

	static public final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.CompareGenerationResultWithPreviousVersion";

	/**
	 * Compare the file selected in the generation results view with its
	 * previous version.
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
			final Object selectedObject = ((IStructuredSelection) selection)
					.getFirstElement();
			doBrowserResult(activePage, selectedObject);
		}
		return null;
	}

	public static void doBrowserResult(IWorkbenchPage activePage,
			final Object selectedObject) {

		// The IFile found here is only a test; the comparison is built from the FileResult, and
		// getFile returns non-null only for FileResult objects, so the cast below holds.
		if (getFile(selectedObject) == null) {
			MessageDialog
					.openInformation(
							activePage.getWorkbenchWindow().getShell(),
							Messages.CompareWithPreviousVersionHandler_CompareWithPreviousVersion,
							Messages.CompareWithPreviousVersionHandler_NotAResourceError);
		} else {
			// PreviousVersion selects the compare kind inside FileResultEditorInput, which decides
			// what appears on each side.
			FileResultEditorInput compareEditorInput = new FileResultEditorInput(
					(FileResult) selectedObject,
					FileResultEditorInput.CompareKind.PreviousVersion);
			// A matching editor is closed without saving before the comparison is opened, so the
			// comparison is rebuilt rather than an older editor being reused.
			IEditorPart findEditor = activePage.findEditor(compareEditorInput);
			if (findEditor != null) {
				activePage.closeEditor(findEditor, false);
			}
			CompareUI.openCompareEditor(compareEditorInput);
		}
	}

	/**
	 * Enable the command if and only if its contents makes sense. That's the
	 * case when exactly one FileResult backed by an existing workspace file is
	 * selected.
	 */
	public final void setEnabled(final Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			Object selection = context.getVariable("activeMenuSelection");
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				// For example, one FileResult whose workspace file exists enables the command; the
				// same result after its file is removed from the workspace, or two selected
				// results, disable it.
				this.setBaseEnabled(sel.size() == 1
						&& getFile(sel.getFirstElement()) != null);
			}
		}
	}

	private static IFile getFile(final Object object) {
		IFile file = null;
		if (object instanceof FileResult
				&& ((FileResult) object).getFile() != null) {
			IFile resource = IFileUtils
					.getWorkspaceFileFromURI(((FileResult) object).getFile()
							.toURI().toString());
			// Besides being mapped to the workspace, the file must also exist there; otherwise it
			// is reported as not a resource.
			if (resource != null && resource.exists()) {
				file = resource;
			}
		}
		return file;
	}
}
