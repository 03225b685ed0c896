/*
 * Jumps from the action name under the caret in the trace step view's script section to the
 * matching sub-step in the traces tree. setEnabled does the whole lookup and caches the step and
 * an enabled flag. execute only selects the cached step, so it relies on the result of the latest
 * setEnabled call.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import com.mia.studio.generation.ui.jface.internal.utils.TraceStepViewScriptSectionUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;

import scriptor.generic.Scriptor;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

public class GoToTraceStepHandler extends AbstractHandler {
  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.GoToScriptSubTraceStep";
  private ITraceStepView traceStepView;
  private boolean enabled;
  /**
   * Null whenever no sub-step matched, which is exactly when enabled is false.
   */
  private TraceStep stepToSelect;

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(true);
    tracesTreeView.setSelection(new StructuredSelection(stepToSelect));
    return null;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(Object evaluationContext) {
    stepToSelect = getStepToSelect();

    enabled = stepToSelect != null;
  }

  private TraceStep getStepToSelect() {
    TraceStep result = null;

    if (getTraceStepView() != null) {
      final String text = getTraceStepView().getScriptDocument().get();
      final int caretPosition = getTraceStepView().getScriptCaretOffset();
      // The displayed step is cast to TraceActionStep; the Scriptor reached through its trace's
      // manager drives the action-name parsing below.
      final TraceActionStep displayedStep = (TraceActionStep) getTraceStepView().getTraceStepDisplayed();
      final Scriptor scriptor = displayedStep.getTrace().getManager().getScriptor();

      final String actionName = TraceStepViewScriptSectionUtils.getActionNameFromCaretPosition(caretPosition, text, scriptor);
      // Searches backward from the caret for the action name. For text "foo bar", caret 5 and name
      // "bar", start is 4 and end is 7.
      final int start = text.lastIndexOf(actionName, caretPosition);
      final int end = start + actionName.length();

      result = TraceStepViewScriptSectionUtils.findSubStepForActionNameAtPositions(actionName, start, end,
          displayedStep, caretPosition);
    }

    return result;
  }

  /**
   * Opens the view on first use and reuses that reference on later calls.
   */
  private ITraceStepView getTraceStepView() {
    if (traceStepView == null) {
      traceStepView = ITraceStepViewFactory.INSTANCE.openView(true);
    }
    return traceStepView;
  }
}
