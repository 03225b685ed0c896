/*
 * Declares what the trace-point view offers its callers. It can be initialised with a Scriptor and
 * reacts to project selection and project-manager changes. It runs bulk or single trace-point
 * actions and reports which trace points are checked or currently displayed.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.studio.common.core.internal.utils.annotation.Async;
import com.mia.trans.trace.TracePoint;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.ProjectManager;

/**
 * View part listing transformation projects together with their trace points.
 */
public interface ITracePointsAndFiltersPart {

  @Async
  void init(Scriptor scriptor);

  void projectSelectionChanged(IStructuredSelection iStructuredSelection);

  void actionRemoveAllTracePoints();

  void actionRemoveTracePoint();

  void actionEnableAllTracePoints();

  void actionDisableAllTracePoints();

  void actionValidateTracePoints();

  void projectManagerChanged(ProjectManager manager);

  List<TracePoint> getCheckedTracePoints();

  List<TracePoint> getVisibleTracePoints();
}
