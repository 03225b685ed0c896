package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.TypeSelectionGroup;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.TypeKind;

/**
 * Clients open instances of this class to let the user select a type.
 */
public class TypeSelectionDialog extends Dialog implements IDialog {
	private TypeSelectionGroup fTypeGroup;
	private TypeKind fInitialType;
	private String fDialogTitle;
	private final EnvironmentManager fEnvManager;
	private final List<? extends IModelDeclaration> fModelDeclarations;
	private final List<MetamodelDefinition> fAllowedMetamodels;
	
	/**
	 * Constructor
	 * @param parentShell parent shell for this dialog	 
	 */
	public TypeSelectionDialog(Shell parentShell, EnvironmentManager envManager, List<? extends IModelDeclaration> modelDeclarations, List<MetamodelDefinition> allowedMetamodels) {
		super(parentShell);
		fEnvManager = envManager;
		fModelDeclarations = modelDeclarations;
		fAllowedMetamodels = allowedMetamodels;
	}
	
	/*
	 * Creates the type group. 
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout areaLayout = new GridLayout();
		areaLayout.marginWidth = 10;
		areaLayout.marginHeight = 10;
		area.setLayout(areaLayout);
		
		// The panel is added to parent, not to the margined area, so the 10-pixel margins set
		// above do not surround it.
		Composite typePanel = new Composite(parent, SWT.NONE);
		GridData typePanelLayoutData = new GridData(SWT.FILL,SWT.FILL,true,true);
		// Minimum size keeps the type group usable when the dialog is shrunk below its 400x280
		// initial size.
		typePanelLayoutData.minimumWidth = 350;
		typePanelLayoutData.minimumHeight = 200;
		typePanel.setLayoutData(typePanelLayoutData);
		typePanel.setLayout(new FillLayout());
		
		
		fTypeGroup= new TypeSelectionGroup(fEnvManager, fModelDeclarations, fAllowedMetamodels);
		fTypeGroup.createContent(typePanel, null);
		
		//Allow clients to configure the panel
		configureTypePanel(fTypeGroup);
		
		// Title is applied here because the shell only exists once the dialog is being created;
		// earlier setDialogTitle calls just store it.
		getShell().setText(getDialogTitle());		
		// A selection made before the widgets existed is buffered in fInitialType and applied now,
		// after configureTypePanel so the sections it adds can hold it.
		if(fInitialType != null) {
			fTypeGroup.setSelection(fInitialType);
		}
		
		return area;
	}

	/*
	 * Configures the typeGroup. Allows clients to override.
	 */
	protected void configureTypePanel(TypeSelectionGroup typePanel) {
		typePanel.addAllSection();
	}

	protected Point getInitialSize() {
		return new Point(400,280);
	}
	
	protected boolean isResizable() {
		return true;
	}
	/**
	 * @see IDialog
	 */
	public void setDialogTitle(String title) {
		fDialogTitle = title;
		if(getShell() != null) {
			getShell().setText(title);
		}
	}
	
	/**
	 * @see IDialog
	 */
	public String getDialogTitle() {
		// The default title is cached on first read, so a later null from setDialogTitle is
		// replaced again here.
		if(fDialogTitle == null) {
			fDialogTitle = Messages.TypeSelectionDialog_DefaultDialogType;
		}
		return fDialogTitle;
	}
		
	/**
	 * @see IDialog
	 */
	public void commit() {
		okPressed();
	}

	
	/**
	 * @see IDialog
	 */
	public void cancel() {
		cancelPressed();
	}

	/**
	 * Returns the selected type.
	 * 
	 * @return the selected type or <code>null</code> if there is no selection
	 */
	public TypeKind getSelectedType() {
		TypeKind type  = null;
		// Before createDialogArea runs there is no group, so the buffered initial type is the
		// answer; after it, the live widget selection wins.
		if(fTypeGroup == null) {
			type = fInitialType;
		} else {
			type = fTypeGroup.getSelection();
		}
		return type;
	}
	
	/**
	 * Sets the initial selected type
	 */
	public void setSelectedType(TypeKind type) {
		// Same split as getSelectedType: buffer until the group exists, then write through to the
		// widget.
		if(fTypeGroup == null) {
			fInitialType = type;
		} else {
			fTypeGroup.setSelection(type);
		}
	}
	
	/**
	 * Convenience method to open this dialog.
	 * @param shell parent shell
	 * @param initialType initial type. Can be <code>null</code>.
	 * @param title dialog title
	 * @param envManager
	 * @return the selected type or <code>null</code> if not selected.
	 */
	public static TypeKind open(Shell shell, TypeKind initialType, String title, EnvironmentManager envManager){
		// Empty lists mean no model declarations or metamodel restrictions are passed to the type
		// group.
		return open(shell, initialType, title, envManager, Collections.<IModelDeclaration>emptyList(), Collections.<MetamodelDefinition>emptyList());
	}
	public static TypeKind open(Shell shell, TypeKind initialType, String title, EnvironmentManager envManager, List<? extends IModelDeclaration> modelDeclarations, List<MetamodelDefinition> allowedMetamodels){
		TypeSelectionDialog dialog = new TypeSelectionDialog(shell,envManager, modelDeclarations, allowedMetamodels	);
		dialog.setBlockOnOpen(true);
		// Called before open(), so the type is buffered and applied once the group is built.
		dialog.setSelectedType(initialType);
		dialog.setDialogTitle(title);
		TypeKind result = null;
		// Returns null on cancel or close even if an initial type was given.
		if(dialog.open() == OK) {
			result = dialog.getSelectedType();
		}
		return result;
	}
}
