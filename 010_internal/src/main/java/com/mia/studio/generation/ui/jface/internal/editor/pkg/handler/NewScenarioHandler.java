/*
 * Creates a scenario in the package of the editor input adapted from the handler info. doExecute
 * refuses with an information dialog when the package is a system package or no meta object is
 * selected. Otherwise getCategory chooses a category and the new scenario dialog opens for that
 * package.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.dialog.ScenarioPropertiesDialog;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.Category;

/**
 * Create a new package element with the type of a scenario.
 */
public class NewScenarioHandler extends AbstractPackageEditionHandler {

  /**
   * Command Id.
   */
  public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.NewScenario"; //$NON-NLS-1$

  @Override
  public Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Get the editor input.
    Shell shell = HandlerUtil.getActiveShellChecked(event);
    IPackageEditorInput input = info.getAdapter(IPackageEditorInput.class);
    // The system package test precedes the meta object test, so its message takes priority.
    if (input.getPackage().isSystem()) {
      MessageDialog.openInformation(HandlerUtil.getActiveShellChecked(event), Messages.AbstractPackageEditionHandler_NewPackageElement,
          Messages.AbstractPackageEditionHandler_CannotModifySystemPackage);
    } else if (input.getMetaObject() == null) {
      MessageDialog.openInformation(HandlerUtil.getActiveShellChecked(event), Messages.AbstractPackageEditionHandler_NewPackageElement,
          Messages.NewFileTemplateHandler_MissingMetaObjectSelection);
    } else {
      // Calculate the category to used.
      Category category = getCategory(input);
      ScenarioPropertiesDialog.newScenario(shell, input.getPackage(), category);
    }
    // OK status is returned even when a refusal message was shown instead of the dialog.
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
    // default, with a non-null meta object ensured by doExecute.
    if (input.getCategories().isEmpty()) {
      category = input.getMetaObject().getCategory("default"); //$NON-NLS-1$
    } else {
      category = input.getCategories().get(0);
    }
    return category;
  }

  @Override
  protected boolean checkEnablement(IAdaptable info) {
    // Always enabled; refusals happen during execution.
    return true;
  }

}
