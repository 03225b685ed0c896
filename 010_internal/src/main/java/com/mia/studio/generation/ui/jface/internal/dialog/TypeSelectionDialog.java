package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.TypeSelectionGroup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

/**
 * This dialog allows to select a type.
 **/
public class TypeSelectionDialog extends Dialog implements IDialog {
	
	/** Size of the dialog margin (in pixels). */
	private static final int MARGIN_SIZE = 15;
	
	/** Type panel. */
	private TypeSelectionGroup fTypePanel;
	
	/** Initial type. */
	private TypeKind fInitialType;
	
	/** Metamodel scripts manager. */
	private MetamodelScriptsManager fMMScriptMgr;
	
	/** Dialog title. */
	private String fDialogTitle;
	
	//------------- CONSTRUCTOR -------------//
	
	/**
	 * Constructor
	 * @param parentShell parent shell
	 */
	public TypeSelectionDialog(Shell parentShell) {
		super(parentShell);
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
		
		GridLayout areaLayout= new GridLayout();
		areaLayout.marginWidth  = MARGIN_SIZE;
		areaLayout.marginHeight = MARGIN_SIZE;
		area.setLayout(areaLayout);
		
		// The manager must be set before the dialog opens, as it is read only here; it may be
		// null.
		fTypePanel = new TypeSelectionGroup(area, 16, fMMScriptMgr);
		fTypePanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// Sections are added before the initial type is selected so that the selection can find
		// its section.
		configureTypePanel(fTypePanel);
		
		getShell().setText(getDialogTitle());
		
		// A null initial type leaves the selection empty.
		if(fInitialType != null) {
			fTypePanel.setSelection(fInitialType);
		}
		
		return area;
	}
	
	/**
	 * Configures the newly created type selection group by adding some type section.
	 * Sub-class may redefine this method to change the default value.
	 * @param typePanel the type selection group to configure
	 */
	protected void configureTypePanel(final TypeSelectionGroup typePanel) {
		// Subclasses may override this to offer only some sections.
		typePanel.addAllSection();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(280, 280);
	}
	
	//------------------------------------//
	//----------- ACCESSORS --------------//
	//------------------------------------//
	
	/**
	 * Sets the dialog title.
	 * @param title the title of the dialog
	 */
	public void setDialogTitle(final String title) {
		fDialogTitle = title;
		// Before the shell exists the title is only stored; createDialogArea applies it.
		if (getShell() != null) {
			getShell().setText(title);
		}
	}
	
	/**
	 * Gets the dialog title.
	 * @return the title of the dialog
	 */
	public String getDialogTitle() {
		// With no title set, the default message is cached and returned from then on.
		if (fDialogTitle == null) {
			fDialogTitle = Messages.TypeSelectionDialog_DefaultDialogTitle;
		}
		return fDialogTitle;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit() {
		okPressed();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancel() {
		cancelPressed();
	}
	
	/**
	 * Returns the selected type.
	 * @return the selected type, may be <code>null</code>
	 */
	public TypeKind getSelectedType() {
		TypeKind type = null;
		// While the panel exists it gives the current selection, which may be null; before it is
		// built the stored initial type answers.
		if(fTypePanel != null) {
			type = fTypePanel.getSelection();
		} else {
			type = fInitialType;
		}
		return type;
	}
	
	/**
	 * Sets the initial selected type 
	 * @param type the initial type shown in the dialog. If <code>null</code> the selection will be empty.
	 */
	public void setSelectedType(final TypeKind type) {
		// Before the area is built the type is kept and applied in createDialogArea; afterwards it
		// goes straight to the panel.
		if(fTypePanel == null) {
			fInitialType = type;
		} else {
			fTypePanel.setSelection(type);
		}
	}
	
	/**
	 * Sets the metamodel scripts manager to use.
	 * @param msm the metamodel scripts manager
	 */
	public void setMetamodelScriptsManager(final MetamodelScriptsManager msm) {
		fMMScriptMgr = msm;
	}
	
	//-----------------------------------//
	//------------- FACTORY -------------//
	//-----------------------------------//
	
	/**
	 * Opens the dialog to select a type.
	 * @param shell parent shell
	 * @param initialType initial value. If <code>null</code> the selection will be empty.
	 * @param title dialog title
	 * @return the selected type, <code>null</code> if the user pressed the <em>Cancel</em> button 
	 */
	public static TypeKind open(final Shell shell, final TypeKind initialType, final String title) {
		return open(shell, initialType, null, title);
	}
	
	/**
	 * Opens the dialog to select a type.
	 * @param shell parent shell
	 * @param initialType initial value. If <code>null</code> the selection will be empty.
	 * @param msm metamodel scripts manager, may be <code>null</code>
	 * @param title dialog title
	 * @return the selected type or <code>null</code> if it was cancelled. 
	 */
	public static TypeKind open(final Shell shell, final TypeKind initialType, 
			final MetamodelScriptsManager msm, final String title) {
		TypeKind result = null;
		final TypeSelectionDialog dialog = new TypeSelectionDialog(shell);
		dialog.setBlockOnOpen(true);
		dialog.setSelectedType(initialType);
		dialog.setMetamodelScriptsManager(msm);
		dialog.setDialogTitle(title);
		// The type is read straight after open returns OK; only OK gives a result, any other code
		// gives null.
		if(dialog.open() == Dialog.OK) {
			result = dialog.getSelectedType();
		}
		return result;
	}
	
}
