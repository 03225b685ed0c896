/*
 * Builds a three-column form with a line-separator combo and two check boxes, and copies their
 * state to and from a launch configuration under the keys lineSeparator, overwriteOnlyWhenModified
 * and generateBeforeWriting. createContent builds the widgets, internalInitializeFrom loads them
 * from a configuration, and performApply writes them back. The line separator can be set before
 * the combo exists: setLineSeparator then keeps the value in fInitialLineSeparator, and
 * createLineSeparatorField applies it when it builds the combo. The check-box accessors
 * dereference their buttons directly, so they need createContent to have run first.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IFileInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import scriptor.generic.SystemLineSeparator;

/**
 * Provides the GUI to store the line separator, overwrite and generate before writing
 * information. This is only for Generation launch dialogs.
 * 
 */
public class FileInfoGroup extends AbstractLaunchInfoGroup implements IFileInfoGroup {

  private ComboViewer fLSViewer;

  private Button fOverwriteButton;

  private Button fGenBeforeWritingButton;

  /**
   * Separator requested through setLineSeparator before the combo was built; it stays null unless
   * that happens, and it is read only once, in createLineSeparatorField.
   */
  private SystemLineSeparator fInitialLineSeparator;

  /**
   * Constructor setting the parent and containing dialog
   * 
   * @param parent
   * @param style
   * @param dialog
   */
  public FileInfoGroup( final Composite parent, final int style, final ILaunchConfigurationDialog dialog ) {
    super(parent, style, dialog);
  }

  @Override
  public void createContent() {
    // Each check box spans all three columns, so each one sits on a row of its own below the
    // line-separator row.
    final GridLayout layout = new GridLayout(3, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    this.setLayout(layout);
    // create the line separator UI
    createLineSeparatorField(this);
    // create the overwrite check
    createOverwriteFileField(this);
    // create the generate before writing check
    createGenerateBeforeWritingField(this);
  }

  /**
   * Generates the 'Generate Before Writing' check box
   * 
   * @param container
   */
  private void createGenerateBeforeWritingField( final Composite container ) {
    // create the check button
    final Button btn = new Button(container, SWT.CHECK);
    btn.setText(Messages.FileInfoGroup_GenerateBeforeWriting);
    btn.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false, 3, 1));
    fGenBeforeWritingButton = btn;
  }

  /**
   * Generates the 'Overwrite only when modified' check box
   * 
   * @param container
   */
  private void createOverwriteFileField( final Composite container ) {
    // Assigned only on the success path; the catch branch does not need it.
    boolean isCommunity;
    // create the check button
    final Button btn = new Button(container, SWT.CHECK);
    btn.setText(Messages.FileInfoGroup_OverwriteOnlyWhenModified);
    btn.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false, 3, 1));
    fOverwriteButton = btn;
    try {
      // If the edition lookup throws, the button still exists but is left disabled.
      isCommunity = IScriptorFactory.INSTANCE.getScriptor().getEdition().getDistribution().isCommunity();
      // In the community edition the option is shown but cannot be changed; performApply still
      // stores its selection whether or not it is enabled.
      fOverwriteButton.setEnabled(!isCommunity);
    }
    catch( final CoreException e ) {
      fOverwriteButton.setEnabled(false);
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
    }

  }

  /**
   * Generates the 'Line Separator' combo drop down box
   * 
   * @param container
   */
  private void createLineSeparatorField( final Composite container ) {
    LaunchUIHelper.renderLabel(container, Messages.FileInfoGroup_LineSeparator);
    fLSViewer = LaunchUIHelper.createComboViewer(container, false, new GridData(GridData.FILL, GridData.CENTER,
        true, false), true);
    fLSViewer.setContentProvider(new ArrayContentProvider());
    // The values from SystemLineSeparator.getPossibleValues become the combo entries, and
    // getLineSeparator later maps the selected entry back through SystemLineSeparator.valueOf.
    fLSViewer.setInput(SystemLineSeparator.getPossibleValues());

    // Applies a separator that was set while the viewer was still null; the second argument to
    // setSelection asks the viewer to reveal the chosen entry.
    if( fInitialLineSeparator != null ) {
      fLSViewer.setSelection(new StructuredSelection(fInitialLineSeparator), true);
    }
  }

  @Override
  public void internalInstallChangeListener( final Listener listener ) {
    // A JFace selection change is not an SWT event, so the wrapper calls the shared listener with
    // a null Event; any listener installed here must accept null.
    fLSViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged( final SelectionChangedEvent event ) {
        listener.handleEvent(null);
      }
    });
    fGenBeforeWritingButton.addListener(SWT.Selection, listener);
    fOverwriteButton.addListener(SWT.Selection, listener);
  }

  /**
   * @return always true
   */
  @Override
  public boolean validate() {
    // None of these fields has a value that could be invalid, so this group never blocks the
    // dialog.
    return true;
  }

  @Override
  public SystemLineSeparator getLineSeparator() {
    // The value starts as null and falls back to DEFAULT when the viewer does not exist yet or
    // when SystemLineSeparator.valueOf returns null for the selection's string form.
    SystemLineSeparator result = null;
    if( fLSViewer != null ) {
      // With an empty selection getFirstElement returns null and String.valueOf turns it into the
      // text "null", which is then passed to valueOf.
      result = SystemLineSeparator.valueOf(String.valueOf(( (IStructuredSelection) fLSViewer.getSelection())
          .getFirstElement()));
    }
    if( result == null ) {
      result = SystemLineSeparator.DEFAULT;
    }
    return result;
  }

  @Override
  public void setLineSeparator( final SystemLineSeparator lineSeparator ) {
    // Called before createContent: the value is kept and applied when the combo is built.
    if( fLSViewer == null ) {
      fInitialLineSeparator = lineSeparator;
    }
    else {
      fLSViewer.setSelection(new StructuredSelection(lineSeparator), true);
    }
  }

  /**
   * @return the overwrite only when modified attribute
   */
  @Override
  public boolean overwriteOnlyWhenModified() {
    return fOverwriteButton.getSelection();
  }

  /**
   * @return the generate before writing attribute
   */
  @Override
  public boolean generateBeforeWriting() {
    return fGenBeforeWritingButton.getSelection();
  }

  @Override
  public void setOverwriteWhenModified( final boolean value ) {
    fOverwriteButton.setSelection(value);
  }

  @Override
  public void setGenerateBeforeWriting( final boolean value ) {
    fGenBeforeWritingButton.setSelection(value);
  }

  @Override
  public void internalInitializeFrom( final ILaunchConfiguration config ) throws CoreException {
    // The stored name is turned back into a separator with valueOf; when the attribute is missing,
    // DEFAULT's name is used, the same value GenerationLaunchFileTab.setDefaults writes.
    fLSViewer.setSelection(new StructuredSelection(SystemLineSeparator.valueOf(config.getAttribute("lineSeparator", //$NON-NLS-1$
        SystemLineSeparator.DEFAULT.getName()))));
    fOverwriteButton.setSelection(config.getAttribute("overwriteOnlyWhenModified", false)); //$NON-NLS-1$
    fGenBeforeWritingButton.setSelection(config.getAttribute("generateBeforeWriting", false)); //$NON-NLS-1$
  }

  @Override
  public void performApply( final ILaunchConfigurationWorkingCopy config ) {
    // Stored by getName so that internalInitializeFrom can read it back through valueOf; the two
    // calls must round-trip the same name.
    config.setAttribute("lineSeparator", getLineSeparator().getName()); //$NON-NLS-1$
    config.setAttribute("overwriteOnlyWhenModified", fOverwriteButton.getSelection()); //$NON-NLS-1$
    config.setAttribute("generateBeforeWriting", fGenBeforeWritingButton.getSelection()); //$NON-NLS-1$
  }
}
