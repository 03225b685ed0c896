/*
 * Creates a macro service in the package of the editor input adapted from the handler info.
 * doExecute refuses with an information dialog for a system package or a missing meta object.
 * Otherwise getCategory picks a category and the new service dialog opens with the package,
 * category, meta object and the scriptor's macro service text.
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

public class NewServiceHandler extends AbstractPackageEditionHandler {

	/**
	 * Command Id.
	 */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.NewService"; //$NON-NLS-1$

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
		// This is checked before the meta object, so a system package reports this message even
		// when both cases hold.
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
				// Unlike the macro, template and scenario dialogs, this one also receives the meta
				// object, which the branch above guarantees is non-null.
				ActionPropertiesDialog.newService(shell, input.getPackage(), category, input.getMetaObject(), input
						.getScriptor().getProperties().getMacroServiceText());
			} catch (CoreException ex) {
				// Only the CoreException message is kept; its cause is not attached to the
				// ExecutionException.
				throw new ExecutionException(ex.getMessage());
			}
		}
		// OK status is returned whether or not anything was created.
		return Status.OK_STATUS;
	}

	/**
	 * Get the current category associated with the package editor input.
	 * @param input Editor input.
	 * @return Category to be used.
	 */
	private Category getCategory(IPackageEditorInput input) {
		Category category;
		// For example, categories [A, B] give A; with none, the meta object's default category is
		// taken.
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
		// Always enabled; refusals are reported during execution.
		return true;
	}

}
