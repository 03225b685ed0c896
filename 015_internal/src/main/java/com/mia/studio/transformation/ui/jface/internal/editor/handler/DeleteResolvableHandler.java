package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ImportLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ServiceLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RuleLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceSetImport;
import scriptor.trans.rules.internal.AbstractResolvable;

/**
 * 
 * Provide methods to delete model elements.
 *
 */
public class DeleteResolvableHandler extends AbstractResolvableEditionHandler {

  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // Determinate selected elements
    List<Resolvable> resolvables = getFromSelection(event, Resolvable.class);
    // When the menu or current selection holds no Resolvable, the editor's own selection is used
    // instead.
    if (resolvables.isEmpty() == true) {
      ISelection selection = getAdapter(info, ISelection.class);
      if (selection != null) {
        resolvables = ViewUtils.collectFromSelection(selection, Resolvable.class, new ArrayList<Resolvable>());
      }
    }
    // An empty list is not confirmed, so nothing is deleted and no dialog appears.
    if (resolvables != null && confirmDeletion(HandlerUtil.getActiveShell(event), resolvables)) {
      AbstractResolvableEditionOperation operation = DeleteResolvableHandler.createOperation(resolvables);
      if (operation != null) {
        AbstractResolvableEditionOperation.runWithMonitor(HandlerUtil.getActiveShell(event), operation, info);
      }
    }
    return null;
  }

  /**
   * Confirm the removing of provided {@link Resolvable}.
   * 
   * @param shell the {@link Shell} parent to open the confirmation message
   * @param resolvables the {@link List} of {@link Resolvable} to delete
   * @return {@code true} if the deletion is confirmed
   */
  private static boolean confirmDeletion(Shell shell, List<Resolvable> resolvables) {
    boolean isOk = !resolvables.isEmpty();
    if (isOk) {
      StringBuilder name = new StringBuilder();
      // The message names the first element and counts the others, e.g. three elements give "A and
      // 2 more.".
      name.append(resolvables.get(0).getName());
      if (resolvables.size() > 1) {
        name.append(" and "); //$NON-NLS-1$
        name.append(resolvables.size() - 1);
        name.append(" more."); //$NON-NLS-1$
      }
      isOk = MessageDialog.openConfirm(shell, //
          Messages.DeleteResolvableHandler_ConfirmRemovingElements, //
          MessageFormat.format(Messages.DeleteResolvableHandler_ConfirmRemovingElementsMessage, name));
    }
    return isOk;
  }

  /**
   * Create a {@link AbstractResolvableEditionOperation} to remove provided {@link Resolvable}s.
   * 
   * @param resolvables the {@link List} of {@link Resolvable} to delete
   * @return a {@link AbstractResolvableEditionOperation} to delete provided elements
   */
  private static AbstractResolvableEditionOperation createOperation(List<Resolvable> resolvables) {
    List<AbstractResolvableEditionOperation> operations = new ArrayList<AbstractResolvableEditionOperation>();
    // Create operations.
    for (Resolvable resolvable : resolvables) {
      AbstractResolvableEditionOperation operation = createOperation(resolvable);
      if (operation != null) {
        operations.add(operation);
      }
    }
    // Return a composite operation if there are many elements to remove to avoid non-needed multiples save.
    AbstractResolvableEditionOperation operation = null;
    // A single operation saves by itself; a composite turns off saving on each child and saves
    // once after all of them.
    if (operations.size() == 1) {
      operation = operations.get(0);
      operation.setSaveOnSuccess(true);
    } else if (operations.isEmpty() == false) {
      final CompositeResolvableEditionOperation operationGroup = new CompositeResolvableEditionOperation(
          Messages.DeleteHandler_RemoveElements
          );
      // Do not activate the save action on the sub-operations.
      for (AbstractResolvableEditionOperation subOperation : operations) {
        subOperation.setSaveOnSuccess(false);
        operationGroup.add(subOperation);
      }
      operationGroup.setSynchronizeSave(true);
      operation = operationGroup;
    }
    return operation;
  }

  /**
   * Create a {@link AbstractResolvableEditionOperation} to remove associated {@link Resolvable}.
   * 
   * @param resolvable the {@link Resolvable} to delete
   * @return a {@link AbstractResolvableEditionOperation} to delete the provided {@link Resolvable}
   */
  private static AbstractResolvableEditionOperation createOperation(Resolvable resolvable) {
    AbstractResolvableEditionOperation operation = null;
    if (resolvable instanceof Rule) {
      operation = RuleLifecycleOperation.deleteRule((Rule) resolvable);
    } else if (resolvable instanceof Service) {
      operation = ServiceLifecycleOperation.deleteService((Service) resolvable);
    } else if (resolvable instanceof ServiceSetImport) {
      operation = ImportLifecycleOperation.removeImport((ServiceSetImport) resolvable);
    }
    return operation;
  }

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
    // Stays false for an empty selection, so nothing selected means disabled.
    boolean enabled = false;
    for (Resolvable resolvable : resolvables) {
      // Enabled only if every selected element is a writable AbstractResolvable.
      enabled = resolvable instanceof AbstractResolvable && !((AbstractResolvable) resolvable).isReadOnly();
      if (!enabled) {
        break;
      }
    }
    return enabled;
  }

}
