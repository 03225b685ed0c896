/*
 * Opens each object selected in the generation results view in an editor, choosing how by its
 * type. A code portion opens the file of its build result with the portion's range selected, and a
 * file result opens the file on disk. A screen script result or another build result opens its
 * in-memory content through a stream editor input. execute gathers the selection and hands each
 * element to the public static doBrowserResult. Enablement combines a static flag shared by all
 * instances with a per-selection check that disables the command on ResultContent elements.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.StreamEditorInput;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsViewFactory;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.FileResult;

/**
 * Open the result selected in the generation results view.
 */
@SuppressWarnings("rawtypes")
public class BrowseResultFileHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BrowseResultFile";
	/**
	 * Static, so it is shared by every instance: null means it was never set, and
	 * isGloballyEnabled treats that like TRUE.
	 */
	private static Boolean enabled;

	/**
	 * Open the result(s) selected in the generation results view.
	 * 
	 * @throws ExecutionException
	 *             if a problem is encountered
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage activePage = HandlerUtil.getActiveWorkbenchWindow(event)
				.getActivePage();
		// The selection is read from the results view, not from the execution event, so the
		// command acts on what that view has selected.
		IGenerationResultsView view = IGenerationResultsViewFactory.INSTANCE
				.openView(true);
		ISelection selection = view.getSelection();
		if (selection instanceof IStructuredSelection) {
			List selectedObjects = ((IStructuredSelection) selection).toList();
			// Each selected element is opened in turn; doBrowserResult ignores elements of any
			// other type.
			for (Object selectedObject : selectedObjects) {
				doBrowserResult(activePage, selectedObject);
			}
		}
		return null;

	}

	public static void doBrowserResult(IWorkbenchPage activePage,
			Object selectedObject) {

		// Failures are logged per element and not rethrown, so execute goes on to the following
		// elements after one fails.
		try {
			// CodePortion is tested first: its build result is opened as a file, and the returned
			// editor is used for highlighting.
			if (selectedObject instanceof CodePortion) {
				// Open source file on which the CodePortion is based
				IEditorPart editorPart = openFileResult(activePage,
						((CodePortion) selectedObject).getBuildResult());
				if (selectedObject instanceof CodePortion) {
					// highlight the portion part
					highLightPortion(editorPart, (CodePortion) selectedObject);
				}
			} else if (selectedObject instanceof FileResult) {
				// Screen-kind script results are shown from their in-memory content; every other
				// FileResult is opened from its file on disk.
				if (selectedObject instanceof BuildFileScriptResult
						&& ((BuildFileScriptResult) selectedObject)
								.getGenerationKind().isScreen()) {
					openScriptResultEditor(activePage,
							(BuildResult) selectedObject);
				} else {
					openFileResult(activePage, (FileResult) selectedObject);
				}
			} else if (selectedObject instanceof BuildResult) {
				openScriptResultEditor(activePage, (BuildResult) selectedObject);
			}
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		} catch (IOException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
	}

	private static IEditorPart openFileResult(IWorkbenchPage activePage,
			FileResult selectedObject) throws CoreException {
		IEditorPart editorPart = null;
		// The file is reached through EFS by its URI, so IDE.openEditorOnFileStore can open it
		// from the file system and not only as a workspace resource.
		IFileStore fileStore = EFS
				.getStore(selectedObject.getFile().toURI());
		editorPart = IDE.openEditorOnFileStore(activePage, fileStore);

		return editorPart;
	}

	private static void openScriptResultEditor(IWorkbenchPage activePage,
			BuildResult selectedObject) throws PartInitException, IOException {
		StreamEditorInput streamEditorInput = null;
		String content;
		// Script results supply their generated text; other build results use getOutput
		// concatenated with an empty string, which turns a null output into the text null.
		if (selectedObject instanceof BuildFileScriptResult) {
			content = ((BuildFileScriptResult) selectedObject).getContent();
		} else {
			content = selectedObject.getOutput() + "";
		}
		// getBytes uses the platform default charset, so the stream holds the text in that
		// encoding.
		InputStream fileInStream = new ByteArrayInputStream(content.getBytes());

		streamEditorInput = new StreamEditorInput(fileInStream,
				selectedObject.getName());
		IDE.openEditor(activePage, streamEditorInput,
				streamEditorInput.getIdEditor());
	}

	/**
	 * Sets the shared static flag to TRUE for every instance at once.
	 */
	public static void enable() {
		enabled = Boolean.TRUE;
	}

	/**
	 * Both the static flag and the per-selection state stored by setBaseEnabled must allow the
	 * command.
	 */
	public final boolean isEnabled() {
		if (isGloballyEnabled() && super.isEnabled()) {
			return true;
		}
		return false;
	}

	public static boolean isGloballyEnabled() {
		// Only an explicit FALSE disables; null and TRUE both count as enabled.
		if (enabled != null && enabled == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the first element of the context-menu selection is checked; without a structured menu
	 * selection, the previous enablement is kept.
	 */
	public final void setEnabled(Object evalCtx) {
		if (evalCtx instanceof IEvaluationContext) {
			IEvaluationContext ctx = (IEvaluationContext) evalCtx;
			Object menuSelections = ctx.getVariable("activeMenuSelection");
			if (menuSelections instanceof IStructuredSelection) {
				Object selectedObject = ((IStructuredSelection) menuSelections)
						.getFirstElement();
				// Disabled when the selection is a result content
				setBaseEnabled(!(selectedObject instanceof ResultContent));
			}
		}
	}

	private static void highLightPortion(IEditorPart portion,
			CodePortion selectedObject) {
		// Only text editors can select a range; other editor kinds are left just as opened.
		if (portion instanceof ITextEditor) {
			// The offsets come from ResultContent; for example, start 120 and end 150 give length
			// 30, so 30 characters from offset 120 are selected and scrolled into view.
			int start = ResultContent.getCodePortionStartIndex(selectedObject);
			int length = ResultContent
					.getCodePortionEndIndex(selectedObject)
					- start;
			// highlight the range:
			((ITextEditor) portion).selectAndReveal(start, length);
		}

	}

}
