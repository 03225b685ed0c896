/*
 * Finds the trace step that produced the text selected in the file result view and selects that
 * step in the traces tree. execute passes the selected text, its offset and the shown file result
 * to findTraceStep. findTraceStep looks up the result's step under the root step shown in the
 * traces tree and runs a SearchResponsibleTrace over it. setEnabled uses the same getStep lookup,
 * so the command is on only while the traces tree shows a root holding a step for the current
 * BuildResult.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultView;
import com.mia.studio.generation.ui.jface.internal.view.results.IFileResultViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.trace.SearchResponsibleTrace;
import scriptor.generic.trace.SearchableTraceItem;
import scriptor.generic.trace.TraceStep;

public class FindTraceStepHandler extends AbstractHandler {
	
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.findTraceStepFromResult"; //$NON-NLS-1$
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IFileResultView fileResultView = IFileResultViewFactory.INSTANCE.openView(false);
		final TextSelection selection = fileResultView.getSelection();
		findTraceStep(selection.getText(), selection.getOffset(), (BuildFileScriptResult)fileResultView.getFileResult());
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
	 */
	public void setEnabled(final Object evaluationContext) {
		final ITracesTreeView treeView = ITracesTreeViewFactory.INSTANCE.openView(false);
		final IFileResultView fileResultView = IFileResultViewFactory.INSTANCE.openView(false);
		final GenerationResult fileResult = fileResultView.getFileResult();
		// A result that is not a BuildResult stops the check before getStep runs, so the cast
		// inside the call only happens for build results.
		setBaseEnabled(fileResult instanceof BuildResult && getStep(treeView, ((BuildResult)fileResult)) != null);
	}
	
	/**
	 * Search the trace step responsible for the creation of the selected text and focus this step in the traces tree.
	 * @param selectedText
	 * @param selectedTextOffset
	 * @param fileResult
	 */
	private static void findTraceStep(final String selectedText, final int selectedTextOffset, final BuildFileScriptResult fileResult) {
		final ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);
		final SearchResponsibleTrace searchEngine = new SearchResponsibleTrace(getStep(tracesTreeView, fileResult), selectedText, selectedTextOffset);
		final TraceStep responsibleStep = searchEngine.search();
		// When the search finds no responsible step, the tree selection is left unchanged.
		if(responsibleStep != null) {
			tracesTreeView.setSelection(new StructuredSelection(responsibleStep));
		}
	}
	
	/**
	 * Get the step matching the provided result from the root step displayed in the traces tree.
	 * @param treeView
	 * @param fileResult
	 */
	private static SearchableTraceItem getStep(final ITracesTreeView treeView, final BuildResult fileResult) {
		final TraceStep rootStep = treeView.getRootStepDisplayed();
		// Returns null when the traces tree displays no root step, which setEnabled treats as
		// disabled.
		return rootStep != null ? rootStep.getStep(fileResult) : null;
	}
}
