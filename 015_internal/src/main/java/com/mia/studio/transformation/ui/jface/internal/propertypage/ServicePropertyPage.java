package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ServiceLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.operation.ServiceUpdateOperation;
import com.mia.studio.transformation.ui.jface.internal.utils.ServiceInfos;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.widgets.ServiceSignatureGroup;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.java.JavaService;
import scriptor.trans.rules.miatl.MIAService;
import scriptor.trans.rules.rltl.RLService;

/**
 * A generic page class for service editor
 */
public class ServicePropertyPage extends PropertyPage {

    /** A Generic Margin Size */
    protected static final int MARGIN_SIZE = 2;

    private static final String WARNING_LABEL = LaunchUIHelper.class.getName() + ".warningLabel"; //$NON-NLS-1$

    private static final String SEMICOLONED_FORMAT = "{0} :";

    private ServiceInfos fInitialInfos;

    private ProjectUnit fProvider;

    private Text fDocText;

    private ServiceSignatureGroup fSignatureGroup;

    private Text fNameText;

    private Button fReadOnlyButton;

    private Button fEnabledButton;

    private ComboViewer fKindViewer;

    private Service fEditedElement;

    private final List<MetamodelDefinition> fAllowedMetamodels;

    /**
     * Creates a new page
     * 
     * @param allowedMetamodels
     *            the list of allowed metamodels
     */
    public ServicePropertyPage( List<MetamodelDefinition> allowedMetamodels ) {
        fAllowedMetamodels = allowedMetamodels;
    }

    @Override
    public Control createContents( Composite parent ) {

        Composite area = new Composite( parent, SWT.NONE );
        GridLayout areaLayout = new GridLayout( 4, false );
        areaLayout.marginWidth = MARGIN_SIZE;
        areaLayout.marginHeight = MARGIN_SIZE;
        areaLayout.verticalSpacing = MARGIN_SIZE;
        area.setLayout( areaLayout );
        area.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        initializeDialogUnits( area );

        createKindSection( area );
        createAttributesSection( area );
        createAdvancedSection( area );

        Dialog.applyDialogFont( area );
        return area;
    }

    /**
     * Builds the name and kind section
     * 
     * @param parent
     *            the parent composite
     */
    protected void createKindSection( Composite parent ) {
        addSeparator( parent );

        createNameGroup( parent );

        createKindGroup( parent );
    }

    /**
     * Builds the service name row
     * 
     * @param parent
     *            the parent composite
     */
    protected void createNameGroup( Composite parent ) {
        Label icon = new Label( parent, SWT.NONE );
        icon.setImage( TransformationImageUtils.getImage( "icons/full/obj16/service.gif" ) );
        icon.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );

        Label title = new Label( parent, SWT.NONE );
        title.setText( MessageFormat.format( SEMICOLONED_FORMAT, Messages.ServicePropertyPage_Name ) );
        GridData gData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
        gData.widthHint = 100;
        title.setLayoutData( gData );

        Label warning = LaunchUIHelper.renderWarningLabel( parent );

        fNameText = TransformationViewHelper.createText( parent, SWT.BORDER );
        fNameText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        fNameText.setData( WARNING_LABEL, warning );

        // Names containing '$' are shown but locked against editing; a null name leaves the field
        // empty and editable.
        if ( getInitialInfos().getName() != null ) {
            fNameText.setText( getInitialInfos().getName() );
            fNameText.setEditable( !getInitialInfos().getName().contains( "$" ) );
        }
    }

    /**
     * Builds the service kind row
     * 
     * @param parent
     *            the parent composite
     */
    protected void createKindGroup( Composite parent ) {
        Label icon = new Label( parent, SWT.NONE );
        icon.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, false, false ) );

        Label title = new Label( parent, SWT.NONE );
        title.setText( MessageFormat.format( SEMICOLONED_FORMAT, Messages.ServicePropertyPage_Kind ) );
        GridData gData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
        gData.widthHint = 100;
        title.setLayoutData( gData );

        Label warning = LaunchUIHelper.renderWarningLabel( parent );

        Combo combo = new Combo( parent, SWT.READ_ONLY );
        combo.setData( WARNING_LABEL, warning );
        combo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        fKindViewer = new ComboViewer( combo );
        fKindViewer.setLabelProvider( new LabelProvider() {
            public String getText( Object element ) {
                ServiceFactory sf = ( ServiceFactory ) element;
                return sf.getName();
            }
        } );
        fKindViewer.setContentProvider( new ArrayContentProvider() );
        // The order here is the order shown in the combo.
        fKindViewer.setInput( Arrays.asList( new ServiceFactory[] { MIAService.FACTORY,
                                                                   RLService.FACTORY,
                                                                   JavaService.FACTORY } ) );

        // A page built without a kind preselects the Java factory, so getServiceKind() never
        // returns null once the combo exists.
        ServiceFactory initialKind = getInitialInfos().getKind();
        if ( initialKind == null ) {
            initialKind = JavaService.FACTORY;
        }
        fKindViewer.setSelection( new StructuredSelection( initialKind ) );
    }

    /**
     * Builds the attributes section
     * 
     * @param parent
     *            the parent composite
     */
    protected void createAttributesSection( Composite parent ) {
        // Separators are only added when the parent already has children, so the first section on
        // the page gets none.
        addSeparator( parent );

        // The container spans every column of the parent grid, so this cast assumes the parent
        // uses a GridLayout; any other layout throws ClassCastException.
        GridLayout parentLayout = ( GridLayout ) parent.getLayout();

        Composite attrContainer = new Composite( parent, SWT.NONE );
        attrContainer.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns, 1 ) );
        attrContainer.setLayout( new GridLayout( 2, false ) );

        Label title = new Label( attrContainer, SWT.NONE );
        title.setText( MessageFormat.format( SEMICOLONED_FORMAT, Messages.ServicePropertyPage_Attributes ) );
        title.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false ) );

        fReadOnlyButton = new Button( attrContainer, SWT.CHECK );
        GridData gData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
        gData.widthHint = 150;
        fReadOnlyButton.setLayoutData( gData );
        fReadOnlyButton.setText( Messages.ServicePropertyPage_ReadOnly );
        fReadOnlyButton.setSelection( getInitialInfos().isReadOnly() );

        createAdditionalAttributesSection( attrContainer );

        // The read-only box always starts disabled, and isReadOnly() reports false while it is
        // disabled, whatever its check state.
        setReadOnlyEditable( false );
    }

    /**
     * Create sub part of the attributes section. Must be overriden if
     * something else must sits on this part
     * 
     * @param parent
     *            the parent composite
     */
    protected void createAdditionalAttributesSection( Composite parent ) {
        Label title = new Label( parent, SWT.NONE );
        title.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false ) );

        fEnabledButton = new Button( parent, SWT.CHECK );
        fEnabledButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
        fEnabledButton.setText( Messages.ServicePropertyPage_Enabled );
        fEnabledButton.setSelection( getInitialInfos().isEnabled() );
    }

    /**
     * Sets the service visibility
     * 
     * @param visibilityKind
     *            the service visibility
     */
    public void setVisibility( VisibilityKind visibilityKind ) {
        // Every setter follows the same rule: before the widgets exist the value is parked in the
        // initial infos, and the create methods later copy it into the controls.
        if ( fSignatureGroup == null ) {
            getInitialInfos().setVisibility( visibilityKind );
        } else {
            fSignatureGroup.setVisibility( visibilityKind );
        }
    }

    /**
     * Returns the service visibility
     * 
     * @return the service visibility
     */
    public VisibilityKind getVisibility() {
        // Before the signature group exists this returns the stored initial visibility; afterwards
        // the widget value wins.
        VisibilityKind visibility = getInitialInfos().getVisibility();
        if ( fSignatureGroup != null ) {
            visibility = fSignatureGroup.getVisibility();
        }
        return visibility;
    }

    /**
     * Add a separator if a redondant section content is already present
     * 
     * @param parent
     *            the composite to append a separator
     */
    protected static void addSeparator( Composite parent ) {
        // Testing for children lets each section call this without knowing whether it is the first
        // one on the page.
        if ( parent.getChildren().length > 0 ) {
            Label separator = new Label( parent, SWT.SEPARATOR | SWT.HORIZONTAL );

            if ( parent.getLayout() instanceof GridLayout ) {
                GridLayout parentLayout = ( GridLayout ) parent.getLayout();
                // Spans the full row so the separator crosses every column; 18 pixels gives
                // vertical breathing room around the line.
                final GridData gData = new GridData( SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns, 1 );
                gData.heightHint = 18;
                separator.setLayoutData( gData );
            }
        }
    }

    /**
     * Returns the current element name
     * 
     * @return the element name
     */
    public String getElementName() {
        String name = null;
        if ( fNameText != null ) {
            name = fNameText.getText();
        }
        return name;
    }

    /**
     * Sets the given element name
     * 
     * @param newName
     *            the new element name
     */
    public void setElementName( String newName ) {
        if ( fNameText == null ) {
            getInitialInfos().setName( newName );
        } else {
            fNameText.setText( newName );
            // Same '$' rule as in createNameGroup; a null name would throw here, unlike the
            // guarded path in createNameGroup.
            fNameText.setEditable( !newName.contains( "$" ) );
        }
    }

    /**
     * Cheks wether the service is readonly
     * 
     * @return <tt>true</tt> if the service button has been checked
     */
    public boolean isReadOnly() {

        if ( fReadOnlyButton != null ) {

            // A disabled checkbox counts as unchecked, so a locked read-only box never marks the
            // service read-only.
            if ( fReadOnlyButton.isEnabled() && fReadOnlyButton.getSelection() ) {
                return true;
            }

        }

        return false;
    }

    /**
     * Set service readonly state choice
     * 
     * @param readOnly
     *            the value to set
     */
    public void setReadOnly( boolean readOnly ) {

        if ( fReadOnlyButton == null ) {
            getInitialInfos().setReadOnly( readOnly );
        } else {
            fReadOnlyButton.setSelection( readOnly );
        }
    }

    /**
     * Cheks wether the service is enabled
     * 
     * @return <tt>true</tt> if the service button has been checked
     */
    public boolean isServiceEnabled() {

        if ( fEnabledButton != null ) {

            // Same rule as isReadOnly: the value only counts while the checkbox is enabled.
            if ( fEnabledButton.isEnabled() && fEnabledButton.getSelection() ) {
                return true;
            }

        }

        return false;
    }

    /**
     * Set service enabled state choice
     * 
     * @param value
     *            the value to set
     */
    public void setServiceEnabled( boolean value ) {
        if ( fEnabledButton == null ) {
            getInitialInfos().setEnabled( value );
        } else {
            fEnabledButton.setSelection( value );
        }
    }

    /**
     * Returns this page's readonly button
     * 
     * @return the readonly button
     */
    protected Button getReadOnlyButton() {
        return fReadOnlyButton;
    }

    /**
     * Returns this page's enabled button
     * 
     * @return the enabled button
     */
    protected Button getServiceEnabledButton() {
        return fEnabledButton;
    }

    /**
     * Modifies the read only checkbox editable state
     * 
     * @param editable
     *            the editable state of the control
     */
    public void setReadOnlyEditable( boolean editable ) {
        if ( fReadOnlyButton != null ) {
            fReadOnlyButton.setEnabled( editable );
        }
    }

    /**
     * Modifies the service enabled checkbox editable state
     * 
     * @param editable
     *            the editable state of the control
     */
    public void setServiceEnabledEditable( boolean editable ) {
        if ( fEnabledButton != null ) {
            fEnabledButton.setEnabled( editable );
        }
    }

    /**
     * Returns this page's associated element if set
     * 
     * @return <tt>null</tt> if no element is associated with this page
     */
    public Service getService() {
        return fEditedElement;
    }

    /**
     * Sets this page's associated service
     * 
     * @param anElement
     *            the service to associate
     */
    public void setService( Service anElement ) {
        // A page always edits a real service; a null one must go through the creation path in
        // save() instead, which is taken when no service was ever set.
        if ( anElement == null )
            throw new IllegalArgumentException( Messages.ServicePropertyPage_IllegalPageElement );

        fEditedElement = anElement;

        // Initialize page contents
        setElementName( anElement.getName() );
        setDocumentation( anElement.getDocumentation() );
        setParametersList( Arrays.asList( anElement.getParameters() ) );
        setReturnType( anElement.getReturnType() );
        setSource( anElement.getBody() );
        setServiceEnabled( anElement.isEnabled() );
        setServiceKind( anElement.getFactory() );
        // The short signature becomes the page message shown above the contents.
        setMessage( anElement.getShortSignature() );
        setVisibility( anElement.getVisibility() );
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.dialogs.PropertyPage#setElement(org.eclipse.core.runtime
     * .IAdaptable)
     */
    @Override
    public void setElement( IAdaptable element ) {

        super.setElement( element );

        // An element that does not adapt to Service ends up as null here, which setService rejects
        // with IllegalArgumentException.
        setService( IAdapterUtils.adapt( element, Service.class ) );
    }

    /**
     * Saves this page and returns the status of the operation
     * 
     * @return the operation status
     */
    public IStatus save() {

        IStatus status = Status.OK_STATUS;

        // With no edited service the page creates a new one from its values; otherwise it updates
        // the existing one.
        if ( getService() == null ) {
            status = basicCreateElement();
        } else {
            status = basicSaveElement();
        }

        // Failures are reported to the user here as well as returned, so callers should not show
        // the same error again.
        if ( !status.isOK() ) {
            MessageDialog.openError( getShell(), getShell().getText(), status.getMessage() );
        }

        return status;
    }

    /**
     * Create the status of the given exception cause
     * 
     * @param error
     *            the error to create the status of
     * @return an instance of IStatus
     */
    protected final IStatus createExecutionStatus( Exception error ) {

        // Wrapped exceptions are unwrapped one level so the reported cause is the underlying
        // error.
        Throwable cause = error.getCause();
        if ( cause == null ) {
            cause = error;
        }

        String message = getElementName();

        // Only IllegalArgumentException messages are shown to the user, e.g. "foo : bad name";
        // other causes show just the element name.
        if ( cause instanceof IllegalArgumentException ) {
            message = MessageFormat.format( "{0} : {1}", getElementName(), cause.getMessage() );
        }

        return new Status( IStatus.ERROR,
                           "com.mia.studio.transformation.ui.jface",
                           MessageFormat.format( Messages.ServicePropertyPage_ErrorSaving, message ),
                           cause );
    }

    /**
     * Returns the hash set of informations related to this page control values
     * 
     * @return an instance of ServiceInfos
     */
    private ServiceInfos gatherInformations() {

        // Gather informations from UI
        final ServiceInfos infos = new ServiceInfos();
        infos.setContent( getSource() );
        infos.setDoc( getDocumentation() );
        infos.setEnabled( isServiceEnabled() );
        infos.setKind( getServiceKind() );
        infos.setName( getElementName() );
        infos.setParams( getParametersList() );
        infos.setReadOnly( isReadOnly() );
        infos.setReturnKind( getReturnType() );
        infos.setVisibility( getVisibility() );

        return infos;
    }

    @Override
    protected void performApply() {
        // The editor is only saved when the update succeeds; a failure is reported to the user.
        IStatus status = basicSaveElement();
        if ( !status.isOK() ) {
            MessageDialog.openError( getShell(), getShell().getText(), status.getMessage() );
            return;
        }

        Service element = getService();

        // The lookup uses the service as refreshed by basicSaveElement, which may be a different
        // instance than before.
        IResolvableEditor editor = ITransformationEditorHelper.INSTANCE.findEditor( element );
        if ( editor != null ) {
            editor.save( false );
        }
    }

    /**
     * @see org.eclipse.jface.preference.PreferencePage#setControl(org.eclipse.swt.widgets.Control)
     */
    @Override
    public void setControl( Control control ) {
        super.setControl( control );
    }

    /**
     * Build the contents of the advanced panel
     * 
     * @param parent
     *            the area to append advanced panel contents
     */
    protected void createAdvancedSection( Composite parent ) {

        addSeparator( parent );

        CTabFolder container = new CTabFolder( parent, SWT.BORDER );
        GridData containerData = new GridData( SWT.FILL,
                                               SWT.FILL,
                                               true,
                                               true,
                                               ( ( GridLayout ) parent.getLayout() ).numColumns,
                                               1 );
        containerData.heightHint = 180;
        containerData.minimumHeight = 180;
        containerData.widthHint = 280;
        containerData.minimumWidth = 280;
        container.setLayoutData( containerData );
        container.setLayout( new FillLayout() );

        CTabItem item = null;

        // Signature part
        fSignatureGroup = new ServiceSignatureGroup( fAllowedMetamodels );
        // The constructor never returns null, so this branch always runs and the signature tab is
        // always item 0.
        if ( fSignatureGroup != null ) {
            item = new CTabItem( container, SWT.NONE );
            item.setText( Messages.ServicePropertyPage_Signature );
            Control control = fSignatureGroup.createContent( container, SWT.NONE );
            item.setControl( control );
            // Initial values go in only after createContent, because the group's widgets must
            // exist first.
            if ( getInitialInfos().getParams() != null ) {
                fSignatureGroup.setParametersList( getInitialInfos().getParams() );
            }
            if ( getInitialInfos().getReturnKind() != null ) {
                fSignatureGroup.setReturnType( getInitialInfos().getReturnKind() );
            }
            if ( getInitialInfos().getVisibility() != null ) {
                fSignatureGroup.setVisibility( getInitialInfos().getVisibility() );
            }
        }

        // Documentation text part
        item = new CTabItem( container, SWT.NONE );
        item.setText( Messages.ServicePropertyPage_Documentation );
        fDocText = TransformationViewHelper.createText( container, SWT.BORDER | SWT.WRAP );
        if ( getInitialInfos().getDoc() != null ) {
            fDocText.setText( getInitialInfos().getDoc() );
        }
        item.setControl( fDocText );

        // Opens on the first tab, which is the signature tab.
        container.setSelection( container.getItem( 0 ) );
    }

    /**
     * Define the service creation kind
     * 
     * @param kind
     *            the creation kind
     */
    public void setServiceKind( ServiceFactory kind ) {
        if ( fKindViewer == null ) {
            getInitialInfos().setKind( kind );
        } else {
            fKindViewer.setSelection( new StructuredSelection( kind ) );
        }
    }

    /**
     * Returns the page choice for service creation kind
     * 
     * @return an instance of ServiceFactory
     */
    public ServiceFactory getServiceKind() {
        ServiceFactory kind = getInitialInfos().getKind();
        if ( fKindViewer != null ) {
            // Returns null if the combo has no selection.
            kind = ( ServiceFactory ) ( ( IStructuredSelection ) fKindViewer.getSelection() ).getFirstElement();
        }
        return kind;
    }

    /**
     * Sets this page choice for service return type
     * 
     * @param returnType
     *            the return type
     */
    public void setReturnType( TypeKind returnType ) {
        if ( fSignatureGroup == null ) {
            getInitialInfos().setReturnKind( returnType );
        } else {
            fSignatureGroup.setReturnType( returnType );
        }
    }

    /**
     * Returns the page choice for service return type
     * 
     * @return an instance of TypeKind
     */
    public TypeKind getReturnType() {
        TypeKind result = null;
        if ( fSignatureGroup == null ) {
            result = getInitialInfos().getReturnKind();
        } else {
            result = fSignatureGroup.getReturnType();
        }

        return result;
    }

    /**
     * Sets this service's parameters list
     * 
     * @param parameters
     *            the parameters list
     */
    public void setParametersList( List<Service.Parameter> parameters ) {

        if ( fSignatureGroup == null ) {
            getInitialInfos().setParams( parameters );
        } else {
            fSignatureGroup.setParametersList( parameters );
        }
    }

    /**
     * Returns this service's parameters list
     * 
     * @return the parameters list
     */
    public List<Service.Parameter> getParametersList() {
        // Without a signature group this returns an empty list and ignores any parameters parked
        // in the initial infos.
        List<Service.Parameter> result = null;
        if ( fSignatureGroup != null ) {
            result = fSignatureGroup.getParametersList();
        }
        if ( result == null ) {
            // Callers always get a non-null list they cannot modify.
            result = Collections.emptyList();
        } else {
            result = Collections.unmodifiableList( result );
        }
        return result;
    }

    /**
     * Sets the documentation associated text
     * 
     * @param documentation
     *            the service doc
     */
    public void setDocumentation( final String documentation ) {
        if ( fDocText == null ) {
            getInitialInfos().setDoc( documentation );
        } else {
            fDocText.setText( documentation );
        }
    }

    /**
     * Returns the documentation associated text
     * 
     * @return the service doc
     */
    public String getDocumentation() {
        String result = null;
        if ( fDocText == null ) {
            result = getInitialInfos().getDoc();
        } else {
            result = fDocText.getText();
        }
        return result;
    }

    /**
     * Sets the source associated text
     * 
     * @param source
     *            the service source
     */
    public void setSource( final String source ) {
        // The source has no widget on this page, so it always lives in the initial infos.
        getInitialInfos().setContent( source );
    }

    /**
     * @see #setSource(String)
     */
    public String getSource() {
        return getInitialInfos().getContent();
    }

    /**
     * Updates the edited service with the page values
     * 
     * @return the operation status
     */
    protected IStatus basicSaveElement() {
        ServiceInfos infos = gatherInformations();

        ServiceUpdateOperation operation = new ServiceUpdateOperation( getService(), infos );

        // Run operation and get resulting status
        operation.run();
        // The operation may replace the service, so the page keeps pointing at the returned
        // instance for later saves.
        fEditedElement = operation.getService();
        return operation.getResult();
    }

    /**
     * Creates a new service from the page values
     * 
     * @return the operation status
     */
    protected IStatus basicCreateElement() {

        ServiceLifecycleOperation operation = ServiceLifecycleOperation.newService( getProvider(),
                                                                                    getElementName(),
                                                                                    getReturnType(),
                                                                                    getParametersList(),
                                                                                    getServiceKind(),
                                                                                    getVisibility() );
        operation.setDocumentation( getDocumentation() );
        operation.setServiceEnabled( isServiceEnabled() );
        // Must run after all setters so the operation uses the complete page values.
        operation.configureForActiveEditor();

        IStatus result;
        try {

            // Running through the undoable-operation helper lets the user undo the creation.
            result = ViewUtils.runUndoableOperation( operation, null, null );

        } catch ( ExecutionException e ) {
            result = createExecutionStatus( e );
        }

        return result;
    }

    /**
     * Returns the initial values required to build this page
     * 
     * @return the service initial infos
     */
    public ServiceInfos getInitialInfos() {
        // Created lazily so the setters can be called before the page builds its controls.
        if ( fInitialInfos == null ) {
            fInitialInfos = new ServiceInfos();
        }
        return fInitialInfos;
    }

    /**
     * Gets the service provider if exists
     * 
     * @return the service provider,
     *         <tt>null</tt> if service is free
     */
    public ProjectUnit getProvider() {
        return fProvider;
    }

    /**
     * Sets the service provider to the given ProjectUnit
     * 
     * @param provider
     *            the provider to set
     */
    public void setProvider( ProjectUnit provider ) {
        fProvider = provider;
    }
}
