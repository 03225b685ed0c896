package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.dialog.ActionPropertiesDialog;
import com.mia.studio.generation.ui.jface.internal.dialog.ScenarioPropertiesDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * Handler showing the properties dialog of a package element.
 */
public class PackageElementPropertiesHandler extends AbstractPackageEditionHandler {

  /**
   * Command Id.
   */
  public static final String COMMAND_ID = ActionFactory.PROPERTIES.getCommandId();

  /**
   * Show a properties dialog according to a given package element.
   * @param shell Shell where dialog window should be dependent on.
   * @param pkgElement Current package element.
   */
  public static void showProperties(Shell shell, PackageElement pkgElement) {
    // FileTemplate is tested before Template and MacroService before Macro; the order keeps the
    // more specific dialog when one type extends the other. Other element types open no dialog.
    if (pkgElement instanceof Scenario) {
      ScenarioPropertiesDialog.showScenario(shell, (Scenario) pkgElement);
    } else if (pkgElement instanceof FileTemplate) {
      ActionPropertiesDialog.showFileTemplate(shell, (FileTemplate) pkgElement);
    } else if (pkgElement instanceof Template) {
      ActionPropertiesDialog.showTextTemplate(shell, (Template) pkgElement);
    } else if (pkgElement instanceof MacroService) {
      ActionPropertiesDialog.showService(shell, (MacroService) pkgElement);
    } else if (pkgElement instanceof Macro) {
      ActionPropertiesDialog.showMacro(shell, (Macro) pkgElement);
    }
  }
  
  /**
   * Shows the properties dialog for the package element adapted from the context.
   */
  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Just get the package element to open.
    PackageElement pkgElement = info.getAdapter(PackageElement.class);
    Shell shell = HandlerUtil.getActiveShellChecked(event);
    // A null element matches no branch, so no dialog opens.
    showProperties(shell, pkgElement);
    return null;
  }

  /**
   * Disabled for a missing element or a system element, so the properties of system elements
   * cannot be opened through this command.
   */
  @Override
  protected boolean checkEnablement(IAdaptable info) {
    // Only enabled for a non-system package element.
    PackageElement pkgElement = info.getAdapter(PackageElement.class);
    if (pkgElement != null && !pkgElement.isSystem()) {
      return true;
    }
    return false;
  }

}
