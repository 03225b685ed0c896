/*
 * Creates a file template in the package of the editor input adapted from the handler info.
 * doExecute shows an information dialog instead when the package is a system package or no meta
 * object is selected. Otherwise it picks a category through getCategory and opens the new file
 * template dialog with the scriptor's script text.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.dialog.ActionPropertiesDialog;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.Category;

public class NewFileTemplateHandler extends AbstractPackageEditionHandler {

	/**
	 * Command Id.
	 */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.NewFileTemplate"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.
	 * AbstractPackageEditionHandler#doExecute(org.eclipse.core.commands.
	 * ExecutionEvent, org.eclipse.core.runtime.IAdaptable)
	 */
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		IPackageEditorInput input = info.getAdapter(IPackageEditorInput.class);
		// The system check comes first, so a system package gets that message even if the meta
		// object is also missing.
		if (input.getPackage().isSystem()) {
			MessageDialog.openInformation(HandlerUtil.getActiveShellChecked(event),
					Messages.AbstractPackageEditionHandler_NewPackageElement,
					Messages.AbstractPackageEditionHandler_CannotModifySystemPackage);
		} else if (input.getMetaObject() == null) {
			MessageDialog.openInformation(HandlerUtil.getActiveShellChecked(event),
					Messages.AbstractPackageEditionHandler_NewPackageElement,
					Messages.NewFileTemplateHandler_MissingMetaObjectSelection);
		} else {
			// Calculate the category to used.
			Category category = getCategory(input);
			try {
				// Only the CoreException message reaches the ExecutionException; its status and
				// cause are not carried over.
				ActionPropertiesDialog.newFileTemplate(shell, input.getPackage(), category, input.getScriptor()
						.getProperties().getScriptText());
			} catch (CoreException ex) {
				throw new ExecutionException(ex.getMessage());
			}
		}
		// OK status is returned whether the dialog opened or one of the refusal messages was
		// shown.
		return Status.OK_STATUS;
	}

	/**
	 * Get the associated category that need to be used to create the new
	 * element. 
	 * @param input Package input.
	 * @return Associated category.
	 */
	private Category getCategory(IPackageEditorInput input) {
		Category category;
		// Example: categories [A, B] yield A. An empty list yields the meta object's category
		// named default, and doExecute has already checked that meta object to be non-null.
		if (input.getCategories().isEmpty()) {
			category = input.getMetaObject().getCategory("default"); //$NON-NLS-1$
		} else {
			category = input.getCategories().get(0);
		}
		return category;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.
	 * AbstractPackageEditionHandler#checkEnablement(org.eclipse.core.runtime.
	 * IAdaptable)
	 */
	@Override
	protected boolean checkEnablement(IAdaptable info) {
		// Enabled for any info; the refusal cases are handled by messages inside doExecute.
		return true;
	}

}
