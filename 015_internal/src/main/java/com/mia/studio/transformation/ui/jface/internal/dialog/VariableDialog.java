package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.VariablePropertyPage;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.VariableInfo;

/**
 * Allows the user to add a new <code>VariableInfo</code> to the parent node.
 */
public class VariableDialog extends Dialog implements IVariableDialog  {
	
	/**
	 * Clients can implement this interface to modify a variable	
	 * when the dialog is saved.
	 */
	public interface ICommitOperation {
		public void commit(VariablePropertyPage page);
	}
	
	/**
	 * Default commit operation that writes the page's values back into a given VariableInfo.
	 */
	public static class SaveOperation implements ICommitOperation {

		private final VariableInfo fVariable;

		public SaveOperation(VariableInfo variable) {
			fVariable = variable;
		}
		
		/**
		 * Saves the contents of this page.
		 **/
		public void commit(VariablePropertyPage page) {
			page.save(fVariable);
		}
	}
	
	
	private String fDialogTitle;
	private final VariablePropertyPage fPage;
	private final ICommitOperation fCommitAction;

	/**
	 * Constructor.
	 * @param parentShell parent shell that should be used for this dialog
	 * @param modelDeclarations model declarations available to the type selection
	 * @param toEdit variable this dialog will modify.
	 */	
	protected VariableDialog(Shell parentShell,  List<? extends IModelDeclaration> modelDeclarations, VariableInfo toEdit) {
		// The other constructor creates fPage, so the page must be filled only after this
		// delegation returns.
		this(parentShell, modelDeclarations, new SaveOperation(toEdit));
		
		//Set the initial values for the form
		fPage.setName(toEdit.getName());
		fPage.setType(toEdit.getType());
		fPage.setVisibility(toEdit.getVisibility());
	}
	
	protected VariableDialog(Shell parentShell,  List<? extends IModelDeclaration> modelDeclarations,
	ICommitOperation operation) {
		super(parentShell);
		fPage = new VariablePropertyPage(modelDeclarations);
		fCommitAction = operation;
	}
	
	
	/**
	 * @see IVariableDialog
	 */
	public void commit() {
		//save the variable
		fCommitAction.commit(fPage);
		
		// super.okPressed() is called directly because okPressed() is overridden to call commit(),
		// and calling it here would loop forever.
		super.okPressed();
	}
	
	/**
	 * Sets the allowed access modifiers that the user can choose from.
	 * Only access modifiers in this list will be displayed.
	 */
	public void setAllowedVisibilities(List<VisibilityKind> visibilities) {
		fPage.setAllowedVisibilites(visibilities);
	}
	
	/**
	 * @see IVariableDialog
	 */
	public void cancel() {
		// super is required for the same reason: cancelPressed() delegates to cancel().
		super.cancelPressed();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		cancel();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		commit();
	}

	


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		fPage.createContents(area);
		
		// Title is read at creation time, so setDialogTitle only takes effect if called before
		// open().
		getShell().setText(getDialogTitle());
		
		return area;
	}
	
	/**
	 * Returns the title that should be used for this dialog, falling back to the
	 * default title if none has been set
	 * @return title that should be used for this dialog
	 */
	protected String getDialogTitle(){
		if(fDialogTitle == null)
		{
			fDialogTitle = Messages.VariableDialog_AddVariable;
		}
		return fDialogTitle;
	}
	
	/**
	 * Allows subclasses to set a different dialog title
	 * @param dialogTitle
	 */
	protected void setDialogTitle(String dialogTitle) {
		fDialogTitle = dialogTitle;
	}
	
	/**
	 * @see IVariableDialog
	 */
	public void setName(String name) {
		fPage.setName(name);
	}
	
	/**
	 * @see IVariableDialog
	 */
	public String getName() {
		return fPage.getName();
	}
	
	 /**
	 * @see IVariableDialog
	 */
	public VisibilityKind getVisibility() {
		return fPage.getVisibility();
	}
	
	/**
	 * @see IVariableDialog
	 */
	public void setVisibility(VisibilityKind visibility) {
		fPage.setVisibility(visibility);
	}
	
	
	/**
	 * @see IVariableDialog
	 */
	public TypeKind getType() {
		return fPage.getType();
	}
	
	
	
	/**
	 * @see IVariableDialog
	 */
	public void setType(TypeKind type) { 
		fPage.setType(type);
	}
	
	
	/**
	 * Use as a convenience method to open this dialog for editing.
	 * @param shell parent shell
	 * @param variable the variable being edited
	 * @param modelDeclarations model declarations available to the type selection
	 * @return the dialog's return code
	 */
	public static int openEdit(Shell shell, VariableInfo variable, List<? extends IModelDeclaration> modelDeclarations){
		return openEdit(shell, variable, modelDeclarations, null);
	}
	
	/**
	 * Use as a convenience method to open this dialog for editing.
	 * @param shell parent shell
	 * @param variable the variable being edited
	 * @param visibilities list of access modifiers to choose from
	 * @return the dialog's return code
	 */
	public static int openEdit(Shell shell, VariableInfo variable, List<? extends IModelDeclaration> modelDeclarations, List<VisibilityKind> visibilities){
		VariableDialog dialog = new VariableDialog(shell, modelDeclarations, variable);
		// Edit mode uses a different title from the default add title.
		dialog.setDialogTitle(Messages.VariableDialog_VariableProperties);
		dialog.setAllowedVisibilities(visibilities);
		dialog.setBlockOnOpen(true);		
		
		return dialog.open();
	}

	/**
	 * Use as a convenience method to open this dialog for adding a new variable.
	 * @param shell parent shell	
	 * @param modelDeclarations model declarations available to the type selection
	 * @return the new variable or <code>null</code> if the dialog was cancelled
	 */
	public static VariableInfo openNew(Shell shell, List<? extends IModelDeclaration> modelDeclarations){
		return openNew(shell, modelDeclarations, null);
	}
	
	/**
	 * Use as a convenience method to open this dialog for adding a new variable.
	 * @param shell parent shell
	 * @param modelDeclarations model declarations available to the type selection
	 * @param visibilities list of access modifiers to choose from
	 * @return the new variable or <code>null</code> if the dialog was cancelled
	 */
	public static VariableInfo openNew(Shell shell, List<? extends IModelDeclaration> modelDeclarations, List<VisibilityKind> visibilities){
		
		//Set up visibilities, picking the first on the list as the default value
		VisibilityKind defaultVisibility = null;
		if(visibilities != null && !visibilities.isEmpty()) {
			defaultVisibility = visibilities.get(0);
		}
		
		// Name and type start as null and are only filled by SaveOperation when the user confirms.
		VariableInfo variable = new VariableInfo(null,defaultVisibility,null);	
		VariableDialog dialog = new VariableDialog(shell, modelDeclarations, new SaveOperation(variable));
		dialog.setBlockOnOpen(true);
		dialog.setAllowedVisibilities(visibilities);
		dialog.setVisibility(defaultVisibility);
		
		// On cancel the populated-or-not variable is discarded and null returned, so callers never
		// see a half-filled object.
		if(dialog.open() != OK) {
			variable = null;
		}
		
		return variable;
	}
}
