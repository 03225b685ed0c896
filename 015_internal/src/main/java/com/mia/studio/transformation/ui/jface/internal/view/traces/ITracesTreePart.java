/*
 * Declares the launch-trace tree view, found by VIEW_ID. It keeps a history of launch
 * configurations and reports selected launches. It offers remove, export and browse actions, and
 * is paired with an ITracesStepPart through setStepViewer/getStepViewer.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface ITracesTreePart {
  /**
   * Formal ID of the view.
   */
  String VIEW_ID = "com.mia.studio.transformation.ui.jface.TracesTree"; //$NON-NLS-1$

  void updateHistoryViewer();

  void setFocus();

  void removeFromHistory(List<ILaunchConfiguration> launchConfigurations);

  void addToHistory(List<ILaunchConfiguration> launchConfigurations);

  List<ILaunchConfiguration> getSelectedLaunches();

  void activate();

  void actionRemoveTraces();

  void actionExportTrace();

  void showStepWithError();

  void actionBrowse();

  void setStepViewer(ITracesStepPart stepViewer);

  ITracesStepPart getStepViewer();
}
