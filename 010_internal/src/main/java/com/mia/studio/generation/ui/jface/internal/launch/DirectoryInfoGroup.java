package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IDirectoryInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Provides the GUI to store the source and output directories information, as well as the
 * HandCoded Fragments info. This is only for Generation launch dialogs.
 * 
 */
public class DirectoryInfoGroup extends AbstractLaunchInfoGroup implements IDirectoryInfoGroup {

  private Text fSourceText;

  private Text fOutputText;

  private Button fSameAsSourceButton;

  private Button fRefreshGenDirButton;

  private Button fEmptyGenDirButton;

  private ToolBar fSourceToolBar;

  private ToolBar fOutputToolBar;

  /**
   * Constructor setting the parent and containing launch configuration dialog
   * 
   * @param parent
   * @param style
   * @param dialog
   */
  public DirectoryInfoGroup( final Composite parent, final int style,
      final ILaunchConfigurationDialog dialog ) {
    super(parent, style, dialog);
  }

  @Override
  public void createContent() {
    // set the group with a message
    setText(MessageFormat.format("  {0}  ", Messages.DirectoryInfoGroup_GroupTitle)); //$NON-NLS-1$
    // Five columns: icon, label, warning marker, text field and toolbar; every row below must fill
    // exactly five cells or the grid shifts.
    final GridLayout layout = new GridLayout(5, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    setLayout(layout);
    // create the various fields
    createOutputField(this);
    createRefreshGenerationDirectoryField(this);
    createEmptyGenerationDirectoryField(this);
    createSourceField(this);
    createHandcodeFragmentsMessage(this);
    createSameAsOutputCheck(this);
  }

  /**
   * Generates the Refresh Generation Directory field with associated label
   * 
   * @param container
   */
  private void createRefreshGenerationDirectoryField( final Composite container ) {
    // add a gap
    final GridData gapData = new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1);
    final Label gap = new Label(container, SWT.NONE);
    gap.setLayoutData(gapData);
    // render the proper warning icon
    LaunchUIHelper.renderWarningLabel(container);
    // create the check button
    fRefreshGenDirButton = new Button(container, SWT.CHECK);
    fRefreshGenDirButton.setText(Messages.DirectoryInfoGroup_RefreshGenerationDirectory);
    fRefreshGenDirButton.setToolTipText(Messages.DirectoryInfoGroup_RefreshGenerationDirectoryToolTip);
    // Refresh starts checked, matching the true default read in internalInitializeFrom.
    fRefreshGenDirButton.setSelection(true);
    // The span is the columns left after the gap and the warning marker, so 5 - 2 - 1 = 2, which
    // fills the row whatever the column count.
    fRefreshGenDirButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true,
        false, ( (GridLayout) container.getLayout() ).numColumns - gapData.horizontalSpan - 1, 1));
  }

  /**
   * Generates the Empty Generation Directory field with associated label
   * 
   * @param container
   */
  private void createEmptyGenerationDirectoryField( final Composite container ) {
    // add a gap
    final GridData gapData = new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1);
    final Label gap = new Label(container, SWT.NONE);
    gap.setLayoutData(gapData);
    // render the proper warning icon
    LaunchUIHelper.renderWarningLabel(container);
    // create the check button
    fEmptyGenDirButton = new Button(container, SWT.CHECK);
    fEmptyGenDirButton.setText(Messages.DirectoryInfoGroup_EmptyGenerationDirectory);
    fEmptyGenDirButton.setToolTipText(Messages.DirectoryInfoGroup_EmptyGenerationDirectoryToolTip);
    fEmptyGenDirButton.setSelection(false);
    // The span is 5 - 2 - 1 = 2, the same arithmetic as the refresh row.
    fEmptyGenDirButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false,
        ( (GridLayout) container.getLayout() ).numColumns - gapData.horizontalSpan - 1, 1));
  }

  /**
   * Fills out the Source field with associated label and toolbar
   * 
   * @param container
   */
  protected void createSourceField( final Composite container ) {
    // render the source directory icon
    LaunchUIHelper.renderIcon(container,
        GenerationImageUtils.getImage("icons/full/eview16/source_dir.gif")); //$NON-NLS-1$
    LaunchUIHelper.renderLabel(container, Messages.DirectoryInfoGroup_SourceLabel);
    LaunchUIHelper.renderWarningLabel(container);
    // create the text field
    final Text text = new Text(container, SWT.BORDER);
    text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    text.addListener(SWT.Modify, new Listener() {

      @Override
      public void handleEvent( final Event event ) {
        // This re-checks the text on every keystroke; getSourceDirectory reads the same widget, so
        // fSourceText must be assigned before any modify event can fire.
        LaunchUIHelper.ensureIsURI(getSourceDirectory(), text);
      }
    });
    fSourceText = text;
    // create the tool bar
    final ToolBar toolBar = new ToolBar(container, SWT.FLAT);
    toolBar.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
    // add items to the toolbar
    createBrowseFileItem(toolBar, fSourceText, "sourceDirectoryHistory", true, //$NON-NLS-1$
        Messages.DirectoryInfoGroup_SelectDirectoryMessage, new String[0]);
    // The source and output fields keep separate history keys; internalInitializeFrom and
    // performApply use the same two names, so a rename must change all three places.
    createBrowseResourceItem(toolBar, fSourceText, "sourceDirectoryHistory", true, //$NON-NLS-1$
        Messages.DirectoryInfoGroup_SelectContainerMessage);
    fSourceToolBar = toolBar;
  }

  /**
   * Fills out the Output field with associated label and toolbar
   * 
   * @param container
   */
  protected void createOutputField( final Composite container ) {
    // render the output directory icon
    LaunchUIHelper.renderIcon(container,
        GenerationImageUtils.getImage("icons/full/eview16/target_dir.gif")); //$NON-NLS-1$
    LaunchUIHelper.renderLabel(container, Messages.DirectoryInfoGroup_OutputLabel);
    // Unlike the source row, this row has no separate warning marker; renderFileText presumably
    // fills the third cell.
    fOutputText = LaunchUIHelper.renderFileText(container, true, null, SWT.BORDER);
    // create the tool bar
    final ToolBar toolBar = new ToolBar(container, SWT.FLAT);
    toolBar.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
    // add items to the toolbar
    createBrowseFileItem(toolBar, fOutputText, "outputDirectoryHistory", true, //$NON-NLS-1$
        Messages.DirectoryInfoGroup_SelectDirectoryMessage, new String[0]);
    createBrowseResourceItem(toolBar, fOutputText, "outputDirectoryHistory", true, //$NON-NLS-1$
        Messages.DirectoryInfoGroup_SelectContainerMessage);
    fOutputToolBar = toolBar;
  }

  /**
   * Generates a plain label for the hand code fragments information
   * 
   * @param container
   */
  protected void createHandcodeFragmentsMessage( final Composite container ) {
    // This row is a two-column gap, the warning marker, the message and an empty trailing label,
    // which together fill all five columns.
    Label label = new Label(container, SWT.NONE);
    label.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));
    LaunchUIHelper.renderWarningLabel(container);
    label = new Label(container, SWT.NONE);
    label.setText(Messages.DirectoryInfoGroup_HandcodedFragmentsLabel);
    // This empty label only takes up the toolbar column.
    label = new Label(container, SWT.NONE);
  }

  /**
   * Generates the 'The Save As OutPut' check box
   * 
   * @param container
   */
  protected void createSameAsOutputCheck( final Composite container ) {
    // add a gap
    final Label gap = new Label(container, SWT.NONE);
    gap.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));
    LaunchUIHelper.renderWarningLabel(container);
    // create the check button
    fSameAsSourceButton = new Button(container, SWT.CHECK);
    fSameAsSourceButton.setText(Messages.DirectoryInfoGroup_SaveAsOutputLabel);
    fSameAsSourceButton.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent( final Event event ) {
        // The state is read from event.widget, so synthetic events must set widget, as
        // setOutputSameAsSource does.
        final boolean isSelected = ( (Button) event.widget ).getSelection();
        // toggle the source UI
        fSourceText.setEnabled(!isSelected);
        fSourceToolBar.setEnabled(!isSelected);
      }
    });
    // This fires the listener so the source field starts disabled; the call must come after
    // addListener and after createSourceField.
    setOutputSameAsSource(true);
    // add a gap
    new Label(container, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, GridData.CENTER,
        false, false, 1, 1));
  }

  @Override
  public String getSourceDirectory() {
    return fSourceText.getText();
  }

  @Override
  public void setSourceDirectory( final String text ) {
    fSourceText.setText(text);
  }

  @Override
  public String getOutputDirectory() {
    return fOutputText.getText();
  }

  @Override
  public void setOutputDirectory( final String path ) {
    fOutputText.setText(path);
  }

  /**
   * @return true if the output is same as source, false otherwise
   */
  @Override
  public boolean isOutputSameAsSource() {
    return fSameAsSourceButton.getSelection();
  }

  /**
   * Sets the output same as source attribute
   * 
   * @param value
   */
  @Override
  public void setOutputSameAsSource( final boolean value ) {
    fSameAsSourceButton.setSelection(value);
    // Setting the selection programmatically does not raise SWT.Selection, so the event is sent by
    // hand to keep the source controls' enablement and any change listeners in step.
    final Event event = new Event();
    event.widget = fSameAsSourceButton;
    fSameAsSourceButton.notifyListeners(SWT.Selection, event);
  }

  /**
   * @return true if the generation directory should be refreshed, false otherwise
   */
  @Override
  public boolean isRefreshGeneationDirectory() {
    return fRefreshGenDirButton.getSelection();
  }

  /**
   * Sets the refresh generation directory attribute
   * 
   * @param value
   */
  @Override
  public void setRefreshGenerationDirectory( final boolean value ) {
    fRefreshGenDirButton.setSelection(value);
    final Event event = new Event();
    event.widget = fRefreshGenDirButton;
    fRefreshGenDirButton.notifyListeners(SWT.Selection, event);

  }

  @Override
  public void internalInitializeFrom( final ILaunchConfiguration config ) throws CoreException {
    // History is cleared before it is reloaded, so entries from a previously shown configuration
    // don't carry over.
    clearHistoryMap();
    setSourceDirectory(config.getAttribute("sourceDirectory", "")); //$NON-NLS-1$ //$NON-NLS-2$
    setOutputDirectory(config.getAttribute("outputDirectory", "")); //$NON-NLS-1$ //$NON-NLS-2$
    // An absent attribute defaults to true, matching the initial check state.
    setOutputSameAsSource(config.getAttribute("outputDirectoryAsSource", true)); //$NON-NLS-1$
    setRefreshGenerationDirectory(config.getAttribute("refreshGenerationDirectory", true)); //$NON-NLS-1$
    setEmptyGenerationDirectory(config.getAttribute("emptyGenerationDirectory", false)); //$NON-NLS-1$
    // update the history indicators
    for( final String historyKey : Arrays.asList("outputDirectoryHistory", "sourceDirectoryHistory") ) { //$NON-NLS-1$ //$NON-NLS-2$
      storeHistory(historyKey, config.getAttribute(historyKey, Collections.emptyList()));
    }
  }

  @Override
  public void performApply( final ILaunchConfigurationWorkingCopy config ) {
    config.setAttribute("sourceDirectory", getSourceDirectory()); //$NON-NLS-1$
    config.setAttribute("outputDirectory", getOutputDirectory()); //$NON-NLS-1$
    config.setAttribute("outputDirectoryAsSource", isOutputSameAsSource()); //$NON-NLS-1$
    config.setAttribute("refreshGenerationDirectory", isRefreshGeneationDirectory()); //$NON-NLS-1$
    config.setAttribute("emptyGenerationDirectory", isEmptyGenerationDirectory()); //$NON-NLS-1$
    // update the history
    String directoryOption = getSourceDirectory();
    // Empty paths are left out of history; at most five entries are kept per key.
    if( ( directoryOption != null ) && ( directoryOption.length() > 0 ) ) {
      GenerationLaunchUtils.addToList(config, "sourceDirectoryHistory", directoryOption, 5); //$NON-NLS-1$
    }
    directoryOption = getOutputDirectory();
    if( ( directoryOption != null ) && ( directoryOption.length() > 0 ) ) {
      GenerationLaunchUtils.addToList(config, "outputDirectoryHistory", directoryOption, 5); //$NON-NLS-1$
    }
  }

  @Override
  public void internalInstallChangeListener( final Listener listener ) {
    fOutputText.addListener(SWT.Modify, listener);
    fSameAsSourceButton.addListener(SWT.Selection, listener);
    fSourceText.addListener(SWT.Modify, listener);
    fRefreshGenDirButton.addListener(SWT.Selection, listener);
    fEmptyGenDirButton.addListener(SWT.Selection, listener);
  }

  @Override
  public boolean validate() {
    boolean valid = true;
    // test if the output directory is empty or unresolvable, if so raise a warning (only if the field is enabled)
    String directoryValue = getOutputDirectory();
    // A disabled output field is never flagged, and whitespace-only or unresolvable paths count as
    // missing.
    if( fOutputText.isEnabled() &&
        ( ( directoryValue == null ) || ( directoryValue.matches("\\s*") || //$NON-NLS-1$
        ( Files.resolveFile(directoryValue) == null ) ) ) ) {
      LaunchUIHelper.showWarning(fOutputText, Messages.DirectoryInfoGroup_OutputDirRequired, 4);
      valid = false;
    }
    else {
      LaunchUIHelper.showWarning(fOutputText, null, 0);
    }

    return valid;
  }

  public void setOutputSectionEnabled( final boolean enabled ) {
    fOutputText.setEnabled(enabled);
    fOutputToolBar.setEnabled(enabled);
    fRefreshGenDirButton.setEnabled(enabled);
    fEmptyGenDirButton.setEnabled(enabled);
  }

  public void setSourceSectionEnabled( final boolean enabled ) {
    // If the edition lookup throws, none of the source controls' enablement is changed.
    boolean isCommunity = false;
    try {
      isCommunity = IScriptorFactory.INSTANCE.getScriptor().getEdition().getDistribution()
          .isCommunity();
      fSameAsSourceButton.setEnabled((enabled && !isCommunity));
      final boolean selection = fSameAsSourceButton.getSelection();
      // The source field is editable only when the section is enabled, "same as" is unchecked and
      // the edition is not community.
      fSourceText.setEnabled((enabled && !selection && !isCommunity));
      fSourceToolBar.setEnabled((enabled && !selection && !isCommunity));
    }
    catch( final CoreException e ) {
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
    }

  }

  /**
   * @return true if the generation directory needs to be emptied
   */
  @Override
  public boolean isEmptyGenerationDirectory() {
    return fEmptyGenDirButton.getSelection();
  }

  /**
   * Sets the empty generation directory attribute
   * 
   * @param value
   */
  @Override
  public void setEmptyGenerationDirectory( final boolean value ) {
    fEmptyGenDirButton.setSelection(value);
    final Event event = new Event();
    event.widget = fEmptyGenDirButton;
    fEmptyGenDirButton.notifyListeners(SWT.Selection, event);

  }

}
