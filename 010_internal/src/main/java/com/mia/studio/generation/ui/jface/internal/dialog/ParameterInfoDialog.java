package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.ParameterInfoGroup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.generic.kernel.ManageableAction.Parameter;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

/**
 * This dialog allows to define a parameter.
 **/
public class ParameterInfoDialog extends Dialog implements IDialog {
	
	/** Default value of the parameter name. */
	public static final String DEFAULT_NAME = "param";
	
	/** Default value of the parameter type. */
	public static final TypeKind DEFAULT_TYPE = TypeKind.PrimitiveType.STRING;
	
	/** Size of the dialog margin (in pixels). */
	private static final int MARGIN_SIZE = 10;
	
	/** Parameter info group. */
	private ParameterInfoGroup fInfoGroup;
	
	/** Parameter name. */
	private String fParamName = DEFAULT_NAME;
	
	/** Parameter type. */
	private TypeKind fParamType = DEFAULT_TYPE;
	
	/** Dialog title. */
	private String fDialogTitle;
	
	/** Metamodel scripts manager. */
	private final MetamodelScriptsManager fMMScriptsManager;
	
	//------------- CONSTRUCTOR -------------//
	
	/**
	 * Constructor 
	 * @param parentShell parent shell
	 * @param mmScriptsManager metamodel scripts manager
	 */
	public ParameterInfoDialog(Shell parentShell, MetamodelScriptsManager mmScriptsManager) {
		// The manager is handed to the info group when the dialog area is built, so it must be set
		// here rather than after opening.
		super(parentShell);
		fMMScriptsManager = mmScriptsManager;
	}
	
	//------------------------------------//
	//----------- PUBLIC METHODS ---------//
	//------------------------------------//
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		FillLayout areaLayout = new FillLayout();
		areaLayout.marginWidth  = MARGIN_SIZE;
		areaLayout.marginHeight = MARGIN_SIZE;
		area.setLayout(areaLayout);
		
		fInfoGroup = new ParameterInfoGroup(area, SWT.NONE, fMMScriptsManager);
		
		// Values stored before the widgets existed are pushed into the group now; setters called
		// later go straight to the group instead.
		fInfoGroup.setParameterName(fParamName);
		fInfoGroup.setParameterType(fParamType);
		
		getShell().setText(getDialogTitle());
		
		return area;
	}
	
	//------------------------------------//
	//----------- ACCESSORS --------------//
	//------------------------------------//
	
	/**
	 * Sets the parameter name.
	 * @param name the parameter name to set, if <code>null</code> it will be omitted
	 */
	public void setParameterName(final String name) {
		// A null name is ignored, so the current name (default "param") stays in place.
		if (name == null) {
			return;
		} else if (fInfoGroup == null) {
			fParamName = name;
		} else {
			fInfoGroup.setParameterName(name);
		}
	}
	
	/**
	 * Gets the parameter name.
	 * @return the parameter name
	 */
	public String getParameterName() {
		String result = null;
		// Before the area is built, or after the dialog closed and disposed the group, the value
		// kept in the field is returned; commit copies the group's values there so they survive
		// closing.
		if (fInfoGroup == null || fInfoGroup.isDisposed()) {
			result = fParamName;
		} else {
			result = fInfoGroup.getParameterName();
		}
		return result;
	}
	
	/**
	 * Sets the parameter type.
	 * @param type the type to set, if <code>null</code>it will be omitted
	 */
	public void setParameterType(final TypeKind type) {
		// A null type is ignored, so the current type (default STRING) stays in place.
		if (type == null) {
			return;
		} else if (fInfoGroup == null) {
			fParamType = type;
		} else {
			fInfoGroup.setParameterType(type);
		}
	}
	
	/**
	 * Gets the parameter type.
	 * @return parameter type
	 */
	public TypeKind getParameterType() {
		TypeKind result = null;
		// Same rule as the name: the field answers when the group does not exist or has been
		// disposed.
		if (fInfoGroup == null || fInfoGroup.isDisposed()) {
			result = fParamType;
		} else {
			result = fInfoGroup.getParameterType();
		}
		return result;
	}
	
	/**
	 * Sets the dialog title.
	 * @param title the title of the dialog
	 */
	public void setDialogTitle(final String title) {
		fDialogTitle = title;
		// The shell exists only once the dialog has been created; before that the title is kept
		// and applied in createDialogArea.
		if (getShell() != null) {
			getShell().setText(title);
		}
	}
	
	/**
	 * Gets the dialog title.
	 * @return the title of the dialog
	 */
	public String getDialogTitle() {
		// With no title set, the default message is cached in the field so later calls return the
		// same text.
		if (fDialogTitle == null) {
			fDialogTitle = Messages.ParameterInfoDialog_ParemeterProperties;
		}
		return fDialogTitle;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 370 by 320 pixels; the dialog stays resizable.
		return new Point(370, 320);
	}
	
	/**
	 * Creates the parameter from the defined properties.
	 * @return the parameter
	 */
	public Parameter createParameter() {
		// Read through the getters, so this works both while the dialog is open and after it has
		// closed.
		return new Parameter(getParameterName(), getParameterType());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cancelPressed() {
		cancel();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		commit();
	}
	
	/**
	 * Commits the changes of th edialog.
	 */
	public void commit() {
		// The values must be copied out before super.okPressed closes the dialog and disposes the
		// group.
		if (fInfoGroup != null) {
			fParamName = fInfoGroup.getParameterName();
			fParamType = fInfoGroup.getParameterType();
		}
		super.okPressed();
	}
	
	/**
	 * Cancels the changes of the dialog.
	 */
	public void cancel() {
		super.cancelPressed();
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	//-----------------------------------//
	//------------- FACTORY -------------//
	//-----------------------------------//
	
	/**
	 * Open the dialog to enter properties for a new parameter
	 * @param shell parent shell
	 * @param initialName initial name of the parameter
	 * @param initialType initial type of the parameter
	 * @param dialogTitle dialog title
	 * @param mmScriptsManger metamodel scripts manager
	 * @return the created parameter, <code>null</code> if the user pressed the <em>Cancel</em> button
	 */
	public static Parameter open(final Shell shell, final String initialName, final TypeKind initialType,
			final String dialogTitle, final MetamodelScriptsManager mmScriptsManger) {
		final ParameterInfoDialog dialog = new ParameterInfoDialog(shell, mmScriptsManger);
		dialog.setBlockOnOpen(true);
		dialog.setDialogTitle(dialogTitle);
		dialog.setParameterName(initialName);
		dialog.setParameterType(initialType);
		Parameter result = null;
		// Only OK builds a parameter; any other return code gives null.
		if (dialog.open() == Dialog.OK) {
			result = dialog.createParameter();
		}
		return result;
	}
	
	/**
	 * Open the dialog to enter properties for a new parameter
	 * @param shell parent shell
	 * @param dialogTitle dialog title
	 * @param mmScriptsManger metamodel scripts manager
	 * @return the created parameter, <code>null</code> if the user pressed the <em>Cancel</em> button
	 */
	public static Parameter open(final Shell shell, final String dialogTitle, 
			final MetamodelScriptsManager mmScriptsManger) {
		return open(shell, DEFAULT_NAME, DEFAULT_TYPE, dialogTitle, mmScriptsManger);
	}
}
