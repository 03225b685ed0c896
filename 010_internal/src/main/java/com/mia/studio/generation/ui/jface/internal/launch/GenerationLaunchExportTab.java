/*
 * Export tab for generation launch configurations: createTabContent builds a
 * GenerationExportInfoGroup and stores it in the inherited fInfoGroup field. The tab itself shows
 * no message or error, treats every configuration as valid and savable, writes no defaults or
 * attributes, and ignores activation, deactivation, launch and dispose callbacks.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchExportTab;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This provides the Export tab control logic for Generation launch configurations.
 * 
 */
public class GenerationLaunchExportTab extends AbstractLaunchExportTab {

  /**
   * constructor
   * @param dialog
   */
  public GenerationLaunchExportTab( final ILaunchConfigurationDialog dialog ) {
    super(dialog);
  }

  /**
   * The group is kept in the inherited fInfoGroup field rather than in a field of this class.
   */
  @Override
  public void createTabContent( final Composite parent ) {
    // create the export info group
    fInfoGroup = new GenerationExportInfoGroup(parent, SWT.NONE, getDialog());
  }

  @Override
  public String getMessage() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public boolean isValid( final ILaunchConfiguration launchConfig ) {
    // The launch configuration is not inspected, so this tab never blocks a launch.
    return true;
  }

  @Override
  public boolean canSave() {
    return true;
  }

  /**
   * This tab writes no attributes of its own.
   */
  @Override
  public void performApply( final ILaunchConfigurationWorkingCopy configuration ) {
  }

  @Override
  public void setDefaults( final ILaunchConfigurationWorkingCopy configuration ) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public void launched( final ILaunch launch ) {
  }

  @Override
  public void activated( final ILaunchConfigurationWorkingCopy workingCopy ) {
  }

  @Override
  public void deactivated( final ILaunchConfigurationWorkingCopy workingCopy ) {

  }
}
