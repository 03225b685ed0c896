/*
 * Launch tab that hosts a FileInfoGroup: createTabContent builds the group and makes it the tab's
 * control. setDefaults writes the same three attributes that FileInfoGroup loads and saves, with
 * the same defaults that FileInfoGroup.internalInitializeFrom falls back to. The group field stays
 * null until createTabContent runs, so both accessors return or hold null before then.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IFileInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchFileTab;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import scriptor.generic.SystemLineSeparator;

/**
 * This provides the file tab control logic for Generation launch configurations
 * 
 */
public class GenerationLaunchFileTab extends AbstractMiaToolLaunchTab implements IGenerationLaunchFileTab {

  private FileInfoGroup fInfoGroup;

  /**
   * @param dialog
   */
  public GenerationLaunchFileTab( final ILaunchConfigurationDialog dialog ) {
    super(dialog);
  }

  @Override
  protected void createTabContent( final Composite parent ) {
    // create the content
    this.fInfoGroup = new FileInfoGroup(parent, SWT.NONE, getLaunchConfigurationDialog());
    // Makes the group the control of this tab.
    setControl(fInfoGroup);
  }

  @Override
  public void setDefaults( final ILaunchConfigurationWorkingCopy configuration ) {
    // Stores DEFAULT's name, the same value FileInfoGroup falls back to when the attribute is
    // missing or no separator is selected.
    configuration.setAttribute("lineSeparator", SystemLineSeparator.DEFAULT.getName()); //$NON-NLS-1$
    configuration.setAttribute("overwriteOnlyWhenModified", false); //$NON-NLS-1$
    configuration.setAttribute("generateBeforeWriting", false); //$NON-NLS-1$
  }

  @Override
  public String getName() {
    return Messages.GenerationLaunchFileTab_TabName;
  }

  @Override
  public Image getImage() {
    return GenerationImageUtils.getImage("icons/full/obj16/file_modified_format.gif"); //$NON-NLS-1$
  }

  @Override
  public IFileInfoGroup getFileInfoGroup() {
    return fInfoGroup;
  }

  @Override
  public ILaunchInfoGroup[] getInfoGroups() {
    // Builds a new one-element array on each call; the element is null if createTabContent has not
    // run yet.
    return new ILaunchInfoGroup[] { this.fInfoGroup };
  }
}
