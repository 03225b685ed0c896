/*
 * Creates a text template in the package of the editor input adapted from the handler info.
 * doExecute refuses with an information dialog for a system package or a missing meta object.
 * Otherwise getCategory picks the category and the new text template dialog opens with the
 * scriptor's script text, the same text the file template handler passes.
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

public class NewTextTemplateHandler extends AbstractPackageEditionHandler {

	/**
	 * Command Id.
	 */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.NewTextTemplate"; //$NON-NLS-1$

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
		// Order matters for the message only: a system package is reported before a missing meta
		// object.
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
				ActionPropertiesDialog.newTextTemplate(shell, input.getPackage(), category, input.getScriptor()
						.getProperties().getScriptText());
			} catch (CoreException e) {
				// The ExecutionException carries only the CoreException's message, not the
				// exception itself.
				throw new ExecutionException(e.getMessage());
			}
		}
		// OK status is returned even when only a refusal message was shown.
		return Status.OK_STATUS;
	}

	/**
	 * Get the current category associated with the package editor input.
	 * @param input Editor input.
	 * @return Category to be used.
	 */
	private Category getCategory(IPackageEditorInput input) {
		Category category;
		// Example: categories [A, B] give A. An empty list gives the meta object's category named
		// default, and doExecute has already checked that meta object to be non-null.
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
		// Always enabled; system packages and a missing meta object are refused inside doExecute
		// with a message.
		return true;
	}

}
