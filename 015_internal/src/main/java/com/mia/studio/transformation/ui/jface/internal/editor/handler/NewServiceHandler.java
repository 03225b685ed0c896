package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.studio.transformation.ui.jface.internal.dialog.ServicePropertiesDialog;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.ProjectUnit;

/**
 * Add service element(s) to the current model content.
 * 
 */
public class NewServiceHandler extends AbstractResolvableEditionHandler {

  /**
   * Identifier of the associated command.
   */
  public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.AddService";

  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Same lookup as the import handler: the editor first, then exactly one selected ProjectUnit,
    // otherwise nothing happens.
    ProjectUnit unit = getAdapter(info, ProjectUnit.class);
    if (unit == null) {
      final List<ProjectUnit> units = getFromSelection(event, ProjectUnit.class);
      if (units.size() == 1) {
        unit = units.get(0);
      }
    }
    if (unit != null) {
      final Shell shell = HandlerUtil.getActiveShell(event);
      // The dialog creates and adds the service; this handler does nothing more once it returns.
      ServicePropertiesDialog.newService(shell, unit);
    }
    return null;
  }

  /**
   * {@inheritDoc}<br>
   * This handler can be used on {@link Resolvable} represented by an {@link IAdaptable} or on the current
   * {@link IResolvableEditor}.
   */
  @Override
  protected boolean checkEnablement(IAdaptable info) {
    // An IResolvableEditor with no Resolvable adapter still enables the command, because the unit
    // can come from the selection.
    if (super.checkEnablement(info) || info instanceof IResolvableEditor) {
      return true;
    }
    return false;
  }

}
