/*
 * Maps text in the trace step view's result document back to the trace step that produced it.
 * execute takes either the current text selection or the single character at the caret, together
 * with its offset. It passes these, with the searchable item selected in the traces tree view, to
 * SearchResponsibleTrace. A found step becomes the tree's new selection, and setEnabled bases
 * enablement on that same tree selection.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

import scriptor.generic.trace.SearchResponsibleTrace;
import scriptor.generic.trace.SearchableTraceItem;
import scriptor.generic.trace.TraceStep;

public class FindTraceStepHandler extends AbstractHandler {

  public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.findtracestep";

  /**
   * Assigned in both execute and setEnabled; findTraceStep reads it, so execute sets it before any
   * search runs.
   */
  private ITracesTreeView tracesTreeView;


  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ITraceStepView traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);
    tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);

    final IDocument resultDoc = traceStepView.getResultDocument();
    final ITextSelection selection = traceStepView.getResultSelection();

    // With nothing selected, the search falls back to the one character at the caret instead of a
    // range.
    if (selection.getLength() == 0) {
      int documentLength = resultDoc.getLength();
      // An empty document has no character to read, so the search is skipped entirely.
      if (documentLength > 0) {
        try {
          int offset = traceStepView.getResultCaretOffset();
          // A caret after the last character equals the document length, and get(offset, 1) there
          // would be out of range; for length 10 and caret 10 the offset becomes 9.
          offset = offset == documentLength ? offset - 1 : offset;
          final String selectedText = resultDoc.get(offset, 1);
          findTraceStep(selectedText, offset);

        } catch (BadLocationException e) {
          // A bad offset is only logged, so the command finishes without changing the tree
          // selection.
          MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        }
      }

    } else {
      // A non-empty selection is searched as a whole, anchored at its start offset.
      final String selectedText = selection.getText();
      final int offset = selection.getOffset();
      findTraceStep(selectedText, offset);
    }


    return null;
  }

  @Override
  public void setEnabled(Object evaluationContext) {
    tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);

    if (tracesTreeView != null) {
      ISelection selection = tracesTreeView.getSelection();

      if (selection instanceof IStructuredSelection) {
        // Enabled only when the first element of the tree selection is a SearchableTraceItem; a
        // selection that is not structured leaves the enabled state as it was.
        setBaseEnabled(getSearchableItem(((IStructuredSelection) selection).getFirstElement()) != null);
      }
    }
  }

  /**
   * Returns null for any element that is not a SearchableTraceItem, null included.
   */
  private static SearchableTraceItem getSearchableItem(Object firstElement) {
    SearchableTraceItem step = null;
    if (firstElement instanceof SearchableTraceItem) {
      step = (SearchableTraceItem) firstElement;
    }
    return step;
  }


  private void findTraceStep(String selectedText, int offset) {
    // The tree selection is read again at search time, not taken from the last setEnabled call.
    IStructuredSelection selection = (IStructuredSelection) tracesTreeView.getSelection();
    SearchableTraceItem step = getSearchableItem(selection.getFirstElement());

    SearchResponsibleTrace searchEngine = new SearchResponsibleTrace(step, selectedText, offset);
    TraceStep responsibleStep = searchEngine.search();
    // The tree selection is replaced only when the search finds a responsible step.
    if (responsibleStep != null) {
      tracesTreeView.setSelection(new StructuredSelection(responsibleStep));
    }
  }

}
