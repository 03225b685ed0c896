package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchExportTab;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Defines the tab that will contain the export of the current launch configuration as a JUnit test, a command line or a Maven configuration file.
 * 
 */
public class TransformationLaunchExportTab extends AbstractLaunchExportTab
{
  /**
   * Creation of a {@link TransformationLaunchExportTab}.
   */
  public TransformationLaunchExportTab(ILaunchConfigurationDialog dialog)
  {
    super(dialog);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void createTabContent(Composite parent)
  {
    // The base class handles the group through fInfoGroup, so it must be set here.
    fInfoGroup = new TransformationExportInfoGroup(parent, SWT.NONE, getDialog());
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchTab#getMessage()
   */
  @Override
  public String getMessage()
  {
    // Null means the tab shows no message; getErrorMessage likewise reports no error.
    return null;
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchTab#getErrorMessage()
   */
  @Override
  public String getErrorMessage()
  {
    return null;
  }

  @Override
  public void activated(ILaunchConfigurationWorkingCopy workingCopy)
  {
    // NOTHING TO DO
  }

  @Override
  public void deactivated(ILaunchConfigurationWorkingCopy workingCopy)
  {
    // NOTHING TO DO
  }
  
  /**
   * {@inheritDoc}
   * @see com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
   */
  @Override
  public boolean isValid(ILaunchConfiguration launchConfig)
  {
    // Always valid because export settings are neither stored in nor required by the
    // configuration.
    return true;
  }
  
  /**
   * {@inheritDoc}
   * @see com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchTab#canSave()
   */
  @Override
  public boolean canSave()
  {
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void performApply(ILaunchConfigurationWorkingCopy configuration)
  {
    // NOTHING TO DO
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
  {
    // NOTHING TO DO
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose()
  {
    // NOTHING TO DO
  }

  @Override
  public void launched(ILaunch launch)
  {
    // NOTHING TO DO
  }
}
