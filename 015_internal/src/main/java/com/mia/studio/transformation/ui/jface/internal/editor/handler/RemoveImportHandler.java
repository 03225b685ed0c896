package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ImportLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.ServiceSetImport;

/**
 * Remove {@link ServiceSet} import(s) from the current model content.
 * 
 */
public class RemoveImportHandler extends AbstractResolvableEditionHandler {

  /**
   * Identifier of the associated command.
   */
  public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.DeleteImports";

  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Only the menu or current selection is read; the editor's own selection is not used here,
    // unlike deletion.
    List<ServiceSetImport> imports = getFromSelection(event, ServiceSetImport.class);
    if (!imports.isEmpty()) {
      final Shell shell = HandlerUtil.getActiveShell(event);
      doRemove(shell, imports, info);
    }
    return null;
  }

  /**
   * Remove {@link ServiceSet} import(s) from the current model content.
   * 
   * @param shell the parent Shell
   * @param imports to delete
   * @param info the {@link IAdaptable}
   */
  public static void doRemove(Shell shell, List<ServiceSetImport> imports, IAdaptable info) {
    AbstractResolvableEditionOperation operation = null;
    // An empty list also takes this branch and ends with no operation to run, which avoids reading
    // index 0.
    if (imports.size() != 1) {
      // There are many objects to delete. Create a composite operation to avoid multiple save.
      CompositeResolvableEditionOperation many = new CompositeResolvableEditionOperation(
          Messages.RemoveImportHandler_DeleteImports
          );
      for (ServiceSetImport importObj : imports) {
        AbstractResolvableEditionOperation childOp = ImportLifecycleOperation.removeImport(importObj);
        if (childOp != null) {
          many.add(childOp);
        }
      }
      if (many.hasChildren()) {
        // The composite saves once after all removals instead of once per import.
        many.setSynchronizeSave(true);
        operation = many;
      }
    } else {
      // Only one operation is necessary
      operation = ImportLifecycleOperation.removeImport(imports.get(0));
    }
    // Run the operation
    if (operation != null) {
      AbstractResolvableEditionOperation.runWithMonitor(shell, operation, info);
    }
  }

  /**
   * {@inheritDoc}<br>
   * This handler can be used on {@link ServiceSetImport} represented by an {@link IAdaptable}.
   */
  @Override
  protected boolean checkEnablement(IAdaptable info) {
    ISelection selection = getAdapter(info, ISelection.class);
    List<Resolvable> resolvables;
    if (selection == null) {
      resolvables = Collections.emptyList();
    } else {
      resolvables = ViewUtils.collectFromSelection(selection, Resolvable.class,
          new ArrayList<Resolvable>());
    }
    // Stays false for an empty selection; one element that is not a ServiceSetImport, or is
    // read-only, disables the command.
    boolean enabled = false;
    for (Resolvable resolvable : resolvables) {
      // Enabled only if every selected element is a writable ServiceSetImport.
      enabled = resolvable instanceof ServiceSetImport && !((ServiceSetImport) resolvable).isReadOnly();
      if (!enabled) {
        break;
      }
    }
    return enabled;
  }
}
