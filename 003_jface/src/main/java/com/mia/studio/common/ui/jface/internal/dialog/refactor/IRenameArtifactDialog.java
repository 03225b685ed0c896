/*
 * Contract for a rename dialog that edits a logical name and a resource (file) name, with a flag
 * linking the two, a title, and an update-references option that can be disabled. The nested
 * Controller is what the dialog calls to check input and to carry out the rename.
 */
package com.mia.studio.common.ui.jface.internal.dialog.refactor;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

import org.eclipse.core.runtime.IStatus;

public interface IRenameArtifactDialog extends IDialog {


	String getLogicalName();

	String getResourceName();
	
	void setLogicalName(String oldName);

	void setResourceName(String artefactOldResourceName);
	
	boolean isSynchronizeLogicalAndResourceName();
	
	void setSynchronizeLogicalAndResourceName(boolean initialSynchronizeNameCheckBoxValue);
	
	void setTitle(String title);
	
	void setReferencesUpdateSupported(boolean supported);
	
	boolean isReferencesUpdateSupported();
	
	void setUpdateReferences(boolean updateOrNot);
	
	boolean isUpdateReferences();
	
	
	/**
	 * In the code shown, validate returns null for valid input or an error message, and commit
	 * returns a status whose isOK decides whether the dialog closes.
	 */
	interface Controller {
		
		String validate(final String logicalName, final String resourceName);
			
		IStatus commit(String logicalName, String resourceName, final boolean updateReferences);
		
	}
	
}
