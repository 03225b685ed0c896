/*
 * Creates a macro in the package of the editor input adapted from the handler info. doExecute
 * shows an information dialog instead when the package is a system package or has no selected meta
 * object. Otherwise getCategory picks the category and the new macro dialog opens, seeded with the
 * macro text from the scriptor properties.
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

public class NewMacroHandler  extends AbstractPackageEditionHandler {

	/**
	 * Command Id.
	 */
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.NewMacro"; //$NON-NLS-1$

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
		// System packages are tested before the meta object, so their message is shown when both
		// cases hold.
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
				// Only the message of a CoreException is kept in the ExecutionException thrown;
				// the cause is not chained.
				ActionPropertiesDialog.newMacro(shell, input.getPackage(), category, input.getScriptor()
						.getProperties().getMacroText());
			} catch (CoreException ex) {
				throw new ExecutionException(ex.getMessage());
			}
		}
		// The same OK status comes back whether the macro dialog ran or a refusal message was
		// shown.
		return Status.OK_STATUS;
	}

	/**
	 * Get the associated category that need to be used to create the new element.
	 * @param input Editor input.
	 * @return Associated category.
	 */
	private Category getCategory(IPackageEditorInput input) {
		Category category;
		// The first listed category wins, so [A, B] gives A. With no categories the meta object's
		// default category is used, relying on doExecute having rejected a null meta object.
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
		// Always enabled; system packages and a missing meta object are refused at execution time
		// instead.
		return true;
	}

}
