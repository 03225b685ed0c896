/*
 * Builds the export panel shown in a launch dialog. Radio buttons pick an export format, and a
 * destination field with browse tools picks a directory. An Export button runs an
 * ExportAsOperation and then shows a success or failure dialog. The superclass constructor calls
 * createContent, so every widget exists once construction finishes. A listener on the destination
 * field turns the Export button on or off and rewrites a valid entry as a directory URI.
 * Subclasses supply the scenario name, context variables and edition flag, and in the community
 * edition every control is disabled.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.launch.operation.ExportAsOperation;
import com.mia.studio.common.ui.jface.internal.project.Messages;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

public abstract class AbstractLaunchExportInfoGroup extends AbstractLaunchInfoGroup {
    /**
     * Null until setConfiguration is called; the tab's initializeFrom sets it. It is handed
     * unchanged to the export operation when Export is pressed.
     */
    private ILaunchConfiguration fConfiguration;
    // export as UI
    private Button fExportAsJUnitTest;
    /**
     * These widget fields are assigned inside createContent, which runs from the superclass
     * constructor before this class's own field initializers. Giving any of them an initializer
     * would overwrite the created widget.
     */
    private Button fExportAsCommandeLine;
    private Button fExportAsPOM;
    
    // export destination
    protected Button fExportButton;
    private Text fDestinationText;
    
    
    
    /**
     * Constructor
     * @param parent
     *            the parent widget
     * @param style
     *            the SWT style
     * @param dialog
     *            the launch dialog used to perform operations
     */
    public AbstractLaunchExportInfoGroup(final Composite parent, final int style, final ILaunchConfigurationDialog dialog) {
        // The superclass constructor calls createContent, so all groups and buttons are built
        // before this body runs.
        super(parent, style, dialog);

    }

 

    @Override
    public void createContent() {
        // One column stacks the format group, destination group, spacer label and Export button
        // vertically, with 10-pixel margins.
        final GridLayout layout = new GridLayout(1, false );
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        setLayout( layout );

        
        // export as UI 
        final Control exportAsGroup = createExportAsGroup( this );
        GridData layoutData = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 );
        exportAsGroup.setLayoutData( layoutData );

        // destination UI
        final Control destinationGroup = createDestinationGroup( this );
        layoutData = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 );
        destinationGroup.setLayoutData( layoutData );

        
        // export button
        final Label lbl = new Label( this, SWT.NONE );
        // The empty label takes a full row that stretches across the width, so the Export button
        // sits right-aligned on the row below it.
        layoutData = new GridData( GridData.FILL_HORIZONTAL );
        lbl.setLayoutData( layoutData );

        createExportButton( this );
        // Runs after createExportButton because the destination listener dereferences
        // fExportButton. An empty destination is the case in which that listener disables the
        // button and shows the directory warning.
        fDestinationText.setText("");
    }


    

    
    private Control createExportAsGroup(Composite parent) {
        
        final Group group = new Group( parent, SWT.NONE );
        // The title is padded with two spaces on each side.
        group.setText( MessageFormat.format( "  {0}  ", Messages.AbstractLaunchExportInfoGroup_ExportAsGroupTitle ) );
        final GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout( layout );

        // SWT radio buttons sharing a parent are mutually exclusive. JUnit test is preselected, so
        // one of the three exportAs getters reports true.
        fExportAsJUnitTest = new Button(group, SWT.RADIO);
        fExportAsJUnitTest.setText( Messages.AbstractLaunchExportInfoGroup_JUnitTestLabel );
        fExportAsJUnitTest.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true ) );
        
        fExportAsCommandeLine = new Button(group, SWT.RADIO);
        fExportAsCommandeLine.setText( Messages.AbstractLaunchExportInfoGroup_CommandLineLabel );
        fExportAsCommandeLine.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true ) );
        
        fExportAsPOM = new Button(group, SWT.RADIO);
        fExportAsPOM.setText( Messages.AbstractLaunchExportInfoGroup_MavenConfigurationLabel );
        fExportAsPOM.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true ) );
        
        // select JUnit by default
        fExportAsJUnitTest.setSelection( true );
        
        // community -> disable
        fExportAsJUnitTest.setEnabled( ! isCommunity() );
        // isCommunity is queried once per control, so a subclass's answer must be available while
        // the superclass constructor is still running.
        fExportAsCommandeLine.setEnabled( ! isCommunity() );
        fExportAsPOM.setEnabled( ! isCommunity() );
        
        return group;
        
    }
    
    
    private Control createDestinationGroup(final Composite parent) {
        final Group group = new Group( parent, SWT.NONE );
        group.setText( Messages.AbstractLaunchExportInfoGroup_ExportDirectoryGroupTitle );
        final GridLayout layout = new GridLayout( 5, false );
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout( layout );

        // fw destination selection
        LaunchUIHelper.renderIcon( group, ImageUtils.getImage( "com.mia.studio.common.ui.jface", "icons/eview16/target_dir.gif" ) );
        LaunchUIHelper.renderLabel( group, Messages.AbstractLaunchExportInfoGroup_DirectoryLabel );
        // The listener from createChangeListener validates each edit and may replace the typed
        // text with a directory URI.
        fDestinationText = LaunchUIHelper.renderFileText( group, true, createChangeListener(), SWT.BORDER );

        final ToolBar toolBar = new ToolBar( group, SWT.FLAT );
        toolBar.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false) );
        
        // The file and workspace browse items share one history key. The superclass history action
        // shows the same stored entries from either tool, minus the value already in the text.
        createBrowseFileItem( toolBar, fDestinationText, Messages.AbstractLaunchExportInfoGroup_LocationHistory,
                              true, Messages.AbstractLaunchExportInfoGroup_ChooseExportLocation );

        createBrowseResourceItem( toolBar, fDestinationText, Messages.AbstractLaunchExportInfoGroup_LocationHistory,
                                  true, Messages.AbstractLaunchExportInfoGroup_ChooseExportWorkspaceLocation );

        
        // Disabling the toolbar blocks both browse items in the community edition.
        fDestinationText.setEnabled( ! isCommunity() );
        toolBar.setEnabled( ! isCommunity() );
        
        return group;
    }


    private void createExportButton(final Composite parent) {
        fExportButton = new Button(parent, SWT.PUSH);
        fExportButton.setText( Messages.AbstractLaunchExportInfoGroup_ExportBtnText );
        final GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        // A fixed 100-pixel width hint keeps the button's size independent of its label.
        layoutData.widthHint = 100; 
        fExportButton.setLayoutData( layoutData );

        fExportButton.addSelectionListener( new SelectionListener() {

            public void widgetSelected( final SelectionEvent e ) {
                Exception exception = null;
                ExportAsOperation operation;
                // A null scenario name skips the export and shows a not-implemented notice
                // instead.
                final String scenarioName = getScenarioName();
                if( scenarioName != null ) {
                    operation = new ExportAsOperation( scenarioName, getExportDestination(), getConfiguration(),
                                                       getGeneratorID(), getContextVariables() );
                    try {
                        // Runs synchronously on the UI thread with a null monitor. A failure the
                        // operation records is read back through getException, and a thrown one is
                        // caught, so both reach the same report below.
                        operation.run(null);
                        exception = operation.getException();
                        
                    } catch( final Exception ex ) {
                        exception = ex;
                    } finally {
                        // Exactly one dialog opens per run: success when no exception was recorded
                        // or thrown, otherwise an error dialog with the exception's message
                        // appended.
                        if( null == exception ) {
                            MessageDialog.openInformation( getShell() , 
                                                                       Messages.AbstractLaunchExportInfoGroup_SuccessMessageTitle,
                                                                       Messages.AbstractLaunchExportInfoGroup_SuccessMessage);
                        } else {
                            MessageDialog.openError( getShell(),  Messages.AbstractLaunchExportInfoGroup_FailureMessageTitle,
                                                     Messages.AbstractLaunchExportInfoGroup_FailureMessage + exception.getMessage() );
                            // openError is modal, so the error is logged only after the user
                            // closes the dialog.
                            MiaStudioLogger.logError( exception, MiaCommonUiJfacePlugin.getDefault() );                
                        }
                    }
                    
                } else {
                    MessageDialog.openInformation(getShell(), "Mia 9", "Not implemented yet");
                }
            }

            // Default selection, such as pressing Enter, triggers no export.
            public void widgetDefaultSelected( final SelectionEvent arg0 ) {
            }
        } );
        fExportButton.setEnabled( ! isCommunity() );
    }


    /**
     * This getter and the two below read the live radio state. They are only meaningful after
     * createContent has run and must be called on the UI thread.
     */
    protected boolean exportAsJunitTest() {
        return fExportAsJUnitTest.getSelection();
    }

    
    protected boolean exportAsCmdLine() {
        return fExportAsCommandeLine.getSelection();
    }
    
    
    protected boolean exportAsPOMFile() {
        return fExportAsPOM.getSelection();
    }


    /**
     * Returns the raw field text; once the change listener has accepted an entry this is a
     * directory URI rather than what was typed.
     */
    protected String getExportDestination() {
        return fDestinationText.getText();
    }
    

    private Listener createChangeListener() {
        return new Listener() {

            // The handler calls text.setText, which can fire this listener again. The flag turns
            // that nested call into a no-op, and the finally block restores it even when an
            // exception escapes.
            boolean listening = true;

            
            public void handleEvent( final Event event ) {
                if( listening ) {
                    listening = false;
                    try {
                        final Text text = ( Text )event.widget;
                        final String destination = text.getText();
                        // Empty text or a path Files.resolveFile cannot resolve disables Export
                        // and shows the directory warning beside the field.
                        if (TextUtil.isEmpty(destination) || Files.resolveFile(destination) == null) {
                            fExportButton.setEnabled( false );                        
                            LaunchUIHelper.showWarning( text, Messages.AbstractLaunchExportInfoGroup_SelectionExportAsDirectory,
                                         4);                          
                        } else {

                            File file = Files.resolveFile( destination );
                            // A path that is not an existing directory is reduced to its parent.
                            // For example, /tmp/out/report.xml becomes /tmp/out and is written
                            // back as file:/tmp/out/ when that directory exists, since File.toURI
                            // adds the trailing slash for directories.
                            if (!file.isDirectory()) {
                                file = file.getParentFile();
                            }
                            final String uri = file.getAbsoluteFile()
                                                   .toURI().toString();
                            text.setText( uri );
                            LaunchUIHelper.ensureIsURI(uri, text);
                            fExportButton.setEnabled( true );
                            LaunchUIHelper.showWarning( text, null, 0 );

                        }

                    } finally {
                        listening = true;
                    }
                }
            }
        };
    }

    /**
     * @return true if running the community edition
     */
    protected abstract boolean isCommunity();
    
    /**
     * @return scenario name
     */
    protected abstract String getScenarioName();
    
    
    /**
     * @return the context variables
     */
    protected abstract Map<String, Object> getContextVariables();



    /**
     * @return the generator identifier
     */
    protected static String getGeneratorID() {
        // The same identifier goes to every export, whichever format radio button is selected.
        return "com.mia.studio.scripts.xml.launch.junitcall";
    }



    /**
     * @return the fConfiguration
     */
    public ILaunchConfiguration getConfiguration() {
        return fConfiguration;
    }



    /**
     * @param fConfiguration the fConfiguration to set
     */
    public void setConfiguration( final ILaunchConfiguration fConfiguration ) {
        // The reference is stored as given and read each time Export is pressed.
        this.fConfiguration = fConfiguration;
    }

}
