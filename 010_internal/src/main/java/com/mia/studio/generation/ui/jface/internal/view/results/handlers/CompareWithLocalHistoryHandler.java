/*
 * Lets the user pick a local-history state of the workspace file behind a selected FileResult,
 * then compares the current file with that state. execute takes the first selected element, and
 * doBrowserResult resolves it to an IFile through getFile. It lists the file's history states in a
 * ListDialog, then builds a CompareEditorInput with the editable current file on the left and the
 * chosen state on the right. CoreExceptions from reading the history leave execute as
 * ExecutionException. setEnabled uses the same getFile lookup and allows the command only for a
 * single selected element whose file has at least one history state.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.view.results.FileResultEditorInput;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collections;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.HistoryItem;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.FileResult;

/**
 * Compare the content of the given file with one of its previous versions.
 */
@SuppressWarnings("restriction")
public class CompareWithLocalHistoryHandler extends AbstractHandler {

	static public final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.CompareGenerationResultWithLocalHistory";

	/**
	 * Compare the file selected in the generation results view with one of
	 * its previous versions.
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
			try {
				final Object selectedObject = ((IStructuredSelection) selection)
						.getFirstElement();
				doBrowserResult(activePage, selectedObject);
			} catch (CoreException ex) {
				// The CoreException is wrapped so the command framework receives it as the
				// execution failure, keeping its message and cause.
				throw new ExecutionException(ex.getMessage(), ex);
			}
		}
		return null;
	}

	public static void doBrowserResult(IWorkbenchPage activePage,
			final Object selectedObject) throws CoreException {

		IFile file = getFile(selectedObject);
		// A non-FileResult, a result without a file, or a file that cannot be mapped to the
		// workspace gives null and an information dialog instead of a comparison.
		if (file == null) {
			MessageDialog
					.openInformation(
							activePage.getWorkbenchWindow().getShell(),
							Messages.CompareWithLocalHistoryHandler_CompareWithLocalHistory,
							Messages.CompareWithPreviousVersionHandler_NotAResourceError);
		} else {
			// Stays null when the dialog is cancelled or nothing is chosen, and then no comparison
			// is opened.
			IFileState history = null;
			// Get local history
			IFileState[] states = file.getHistory(null);

			// Display in a ListDialog
			ListDialog listDialog = new ListDialog(activePage
					.getWorkbenchWindow().getShell());
			// The history array itself is the dialog input; each state is labelled with its
			// formatted modification time and the same resource icon.
			listDialog.setContentProvider(new ArrayContentProvider());
			listDialog.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return FileResultEditorInput
							.getDateText(((IFileState) element)
									.getModificationTime());
				}

				public Image getImage(Object element) {
					return GenerationImageUtils
							.getImage("icons/full/obj16/resource_obj.gif");
				}
			});
			listDialog.setInput(states);
			listDialog
					.setInitialElementSelections(Collections
							.singletonList(states[0])); // Select first one
														// = the most recent one
			listDialog
					.setMessage(Messages.CompareWithLocalHistoryHandler_SelectAPreviousVersion);
			listDialog.setTitle(MessageFormat.format(
					Messages.CompareWithLocalHistoryHandler_LocalHistory,
					file.getName()));
			// Only the first chosen element is used, even if the dialog returns several.
			if (listDialog.open() == Window.OK) {
				Object[] result = listDialog.getResult();
				if (result != null && result.length > 0) {
					history = (IFileState) result[0];
				}
			}

			// Retrieve Input
			if (history != null) {
				// Opens a comparison editor with selected file and the selected
				// state of the history
				CompareEditorInput input = prepareInput(file, history);
				// An editor already open on an equal input is closed without saving, so the new
				// comparison replaces it.
				IEditorPart findEditor = activePage.findEditor(input);
				if (findEditor != null) {
					activePage.closeEditor(findEditor, false);
				}
				CompareUI.openCompareEditor(input);
			}

		}
	}

	private static CompareEditorInput prepareInput(final IFile file,
			final IFileState state) {
		CompareConfiguration cc = new CompareConfiguration();
		// The live file on the left may be edited; the past state on the right is read-only.
		cc.setLeftEditable(true);
		cc.setRightEditable(false);
		// The pattern puts argument {1}, the message, in brackets, followed by argument {0}, the
		// formatted date text.
		cc.setLeftLabel(MessageFormat.format("[{1}] {0}", //$NON-NLS-1$
				new Object[] {
						FileResultEditorInput.getDateText(file
								.getLocalTimeStamp()),
						Messages.FileResultEditorInput_CurrentContent }));
		cc.setRightLabel(MessageFormat
				.format("[{1}] {0}", //$NON-NLS-1$
						new Object[] {
								FileResultEditorInput.getDateText(state
										.getModificationTime()),
								Messages.FileResultEditorInput_PreviousContent }));

		// The compare framework calls prepareInput when it runs the input; the DiffNode puts the
		// file on the left and the history item on the right, matching the editability set above.
		return new CompareEditorInput(cc) {
			@Override
			protected Object prepareInput(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				setTitle(file.getName());
				final ResourceNode fileNode = new ResourceNode(file);
				final HistoryItem ancestorNode = new HistoryItem(fileNode, state);
				return new DiffNode(fileNode, ancestorNode);
			}
		};
	}

	/**
	 * Enable the command if and only if its contents makes sense. That's the
	 * case when exactly one FileResult with a local history is selected.
	 */
	public final void setEnabled(final Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			Object selection = context.getVariable("activeMenuSelection");
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				// Can compare one element only
				if (sel.size() != 1) {
					setBaseEnabled(false);
				} else {
					IFile file = getFile(sel.getFirstElement());
					try {
						// Requires a workspace file with at least one history state, so
						// doBrowserResult has a first state to preselect.
						setBaseEnabled(file != null
								&& file.getHistory(null).length > 0);
					} catch (CoreException ex) {
						// If reading the history fails, the command is disabled and only a warning
						// is logged.
						this.setBaseEnabled(false);
						MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin
								.getDefault());
					}
				}
			}

		}
	}

	private static IFile getFile(final Object object) {
		IFile file = null;
		// Checking getFile for null first means toURI is only called on a result that has a file.
		if (object instanceof FileResult
				&& ((FileResult) object).getFile() != null) {
			// The java.io file is converted to a URI string so IFileUtils can map it to a
			// workspace IFile; callers treat a null result as not a workspace resource.
			file = IFileUtils.getWorkspaceFileFromURI(((FileResult) object)
					.getFile().toURI().toString());
		}
		return file;
	}

}
