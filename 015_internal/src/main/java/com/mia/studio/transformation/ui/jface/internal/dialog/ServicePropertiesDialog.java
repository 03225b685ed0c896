package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.common.core.util.AdaptableWrapper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.ServicePropertyPage;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;

/**
 * A dialog for editing {@link Service} properties. It is based on the 
 * {@link ServicePropertyPage}.
 */
public class ServicePropertiesDialog extends Dialog {
	
	/**
	 * All editing state lives in the page. The getters and setters below only forward to it, and
	 * the dialog reads nothing back itself.
	 */
	private final ServicePropertyPage fPage;
	/** The dialog's title */
	private String fDialogTitle;
	
	/**
	 * Constructor
	 * 
	 * @param parentShell the parent's shell
	 * @param provider the service provider
	 */
	protected ServicePropertiesDialog(Shell parentShell, ServiceProvider provider) {
		super(parentShell);
		fPage = new ServicePropertyPage(TransformationViewHelper.getAllowedMetamodels(provider));
	}
	
	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param aService
	 */
	protected ServicePropertiesDialog(Shell parentShell, Service aService) {
		super(parentShell);
		// A null service still builds a page, with no element set. editService rejects null before
		// reaching here.
		fPage = new ServicePropertyPage(TransformationViewHelper.getAllowedMetamodels(aService));
		
		if(aService != null) {
			fPage.setElement(new AdaptableWrapper(aService));
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(350, 550);
	}
	
	/**
	 * Indicates if this dialog is resizable
	 * 
	 * @return <code>true</code> if this dialog is resizable
	 */
	protected boolean isResizable() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		// The page's control is registered with the page, so its save() can work against the
		// created widgets.
		Control control = fPage.createContents(area);
		fPage.setControl(control);
		// The title is applied while the area is built. setDialogTitle must therefore be called
		// before open() to take effect.
		getShell().setText(getDialogTitle());
		
		return area;
	}
	
	@Override
	protected final void cancelPressed() {
		cancel();
	}
	
	@Override
	protected final void okPressed() {
		commit();
	}
	
	public void cancel() {
		// This calls the superclass directly. Calling this.cancelPressed() would recurse back into
		// cancel().
		super.cancelPressed();
	}
	
	public void commit() {
		IStatus status = fPage.save();
		
		// The dialog closes only when the page saves with an OK status. Otherwise it stays open
		// and shows no message of its own.
		if(status.isOK()) {
			super.okPressed();
		}
	}
	
	/**
	 * Getter for the dialog's title
	 * @return the dialog's title
	 */
	protected String getDialogTitle() {
		// The title defaults lazily to the generic properties title when none was set.
		if(fDialogTitle == null) {
			fDialogTitle = Messages.ServicePropertiesDialog_ServiceProperties;
		}
		
		return fDialogTitle;
	}
	
	/**
	 * Setter for the dialog's title.
	 *  
	 * @param dialogTitle the dialog's title
	 */
	protected void setDialogTitle(String dialogTitle) {
		fDialogTitle = dialogTitle;
	}
	
	/**
	 * @return the page
	 */
	public ServicePropertyPage getPage() {
		return fPage;
	}
	
	/**
	 * Set the initial {@link ServiceProvider}
	 * 
	 * @param provider the {@link ServiceProvider}
	 */
	public void setServiceProvider(ProjectUnit provider) {
		getPage().setProvider(provider);
	}
	
	/**
	 * This method may return <code>null</code> in case the user has not set one yet
	 * or by error set an incorrect one
	 * 
	 * @return the {@link ServiceProvider} or <code>null</code>
	 */
	public ProjectUnit getServiceProvider() {
		return getPage().getProvider();
	}
	
	/**
	 * Set the {@link Service}'s return type.
	 * 
	 * @param returnType the return type
	 */
	public void setReturnType(TypeKind returnType) {
		getPage().setReturnType(returnType);
	}
	
	/**
	 * @return the return type
	 */
	public TypeKind getReturnType() {
		return getPage().getReturnType();
	}
	
	/**
	 * Set the initial {@link Service}'s parameters
	 * 
	 * @param parameters the parameters list
	 */
	public void setParametersList(List<Service.Parameter> parameters) {
		getPage().setParametersList(parameters);
	}
	
	/**
	 * @return the service's parameters
	 */
	public List<Service.Parameter> getParametersList() {
		return getPage().getParametersList();
	}
	
	/**
	 * Set the documentation
	 * 
	 * @param documentation the documentation
	 */
	public void setDocumentation(String documentation) {
		getPage().setDocumentation(documentation);
	}
	
	/**
	 * @return the service's documentation
	 */
	public String getDocumentation() {
		return getPage().getDocumentation();
	}
	
	/**
	 * Set the service source.
	 * 
	 * @param source the source
	 */
	public void setSource(String source) {
		getPage().setSource(source);
	}
	
	/**
	 * @return the service's source
	 */
	public String getSource() {
		return getPage().getSource();
	}
	
	/**
	 * Set if the service is enabled or not.
	 * 
	 * @param value <code>true</code> if the service should be enabled
	 */
	public void setServiceEnabled(boolean value) {
		getPage().setServiceEnabled(value);
	}
	
	/**
	 * @return <code>true</code> if the service is enabled
	 */
	public boolean isServiceEnabled() {
		return getPage().isServiceEnabled();
	}
	
	/**
	 * Open a new service edition dialog
	 * 
	 * @param parentShell the parent's shell
	 * @param provider the service provider
	 */
	public static void newService(Shell parentShell, ProjectUnit provider) {
		ServicePropertiesDialog dialog = new ServicePropertiesDialog(parentShell, provider);
		
		// The defaults for a new service are an object return type and enabled. The provider is
		// passed both to the constructor and to the page setter.
		dialog.setReturnType(TypeKind.ObjectType.OBJECT);
		dialog.setServiceEnabled(true);
		dialog.setServiceProvider(provider);
		dialog.setDialogTitle(Messages.ServicePropertiesDialog_NewService);
		
		dialog.setBlockOnOpen(true);
		// Nothing is returned, so callers cannot tell OK from cancel. Any result exists only
		// through the page's save.
		dialog.open();
	}
	
	/**
	 * Open an existing service edition dialog
	 * 
	 * @param parentShell the parent's shell
	 * @param aService the service being edited
	 */
	public static void editService(Shell parentShell, Service aService) {
		// This rejects null up front, because the title below dereferences the service.
		if(aService == null) {
			throw new IllegalArgumentException(Messages.ServicePropertiesDialog_InvalidService);
		}
		
		ServicePropertiesDialog dialog = new ServicePropertiesDialog(parentShell, aService);
		dialog.setBlockOnOpen(true);
		// The title must be set before open(), since createDialogArea reads it.
		dialog.setDialogTitle(MessageFormat.format(Messages.ServicePropertiesDialog_Edit, aService.getShortSignature()));
		dialog.open();
	}
}
