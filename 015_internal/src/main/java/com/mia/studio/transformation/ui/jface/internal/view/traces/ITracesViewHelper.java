/*
 * Declares helpers that map a launch configuration to its Project, show its trace and drop
 * launches from the trace tree history.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;

import scriptor.trans.rules.Project;

public interface ITracesViewHelper {

  ITracesViewHelper INSTANCE = new TracesViewHelper();

  /**
   * Same implementation as INSTANCE, but its calls go through the wrapper built by
   * WorkbenchUtil.synchronize.
   */
  ITracesViewHelper SYNCHRONIZED = WorkbenchUtil.synchronize(ITracesViewHelper.class,
      INSTANCE);

  void removeFromTracesTreeHistory(List<ILaunchConfiguration> launchConfigurations);

  Project getProject(ILaunchConfiguration launch);

  void showTrace(ILaunchConfiguration launch);

}
