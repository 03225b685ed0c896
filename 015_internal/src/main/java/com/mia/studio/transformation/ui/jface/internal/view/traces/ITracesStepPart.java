package com.mia.studio.transformation.ui.jface.internal.view.traces;

import scriptor.trans.trace.TraceStep;

/**
 * View that shows the details of a single trace step.
 */
public interface ITracesStepPart {
  /**
   * Formal ID of the view.
   */
  String VIEW_ID = "com.mia.studio.transformation.ui.jface.TraceStep"; //$NON-NLS-1$

  /**
   * Display given context in the view.
   *
   * @param step step to show
   */
  void showStep(TraceStep step);
}
