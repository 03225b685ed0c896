package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ImportLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.viewers.ProjectElementLabelProvider;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.ServiceSet;

/**
 * Add import element(s) to the current {@link ProjectUnit} model content.
 * 
 */
public class AddImportHandler extends AbstractResolvableEditionHandler {

  /**
   * Identifier of the associated command.
   */
  public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.AddImport";

  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    // The editor itself is tried first; the selection is only used when it yields exactly one
    // ProjectUnit, so several selected units import nothing.
    ProjectUnit unit = getAdapter(info, ProjectUnit.class);
    if (unit == null) {
      final List<ProjectUnit> units = getFromSelection(event, ProjectUnit.class);
      if (units.size() == 1) {
        unit = units.get(0);
      }
    }
    if (unit != null) {
      final Shell shell = HandlerUtil.getActiveShell(event);
      doImport(shell, unit, info);
    }
    return null;
  }

  /**
   * Let the user choose import element(s) and add them to the provided {@link ProjectUnit}.
   * 
   * @param shell the parent Shell
   * @param unit the {@link ProjectUnit} to register the {@link ServiceSet} import into
   * @param info the {@link IAdaptable}
   */
  public static void doImport(Shell shell, ProjectUnit unit, IAdaptable info) {
    // An empty candidate list shows an information dialog instead of an empty selection dialog.
    List<?> candidates = unit.getImportableServiceSets();
    if (candidates.isEmpty() == true) {
      // Nothing to import
      MessageDialog.openInformation(shell, Messages.AddImportHandler_AddImports, Messages.AddImportHandler_NothingToImport);
    } else {
      // Let the user choose what to import
      final ListSelectionDialog selectionDialog = new ListSelectionDialog(shell, candidates,
          new ArrayContentProvider(), new ProjectElementLabelProvider(),
          Messages.AddImportHandler_SelectElementsToImport);
      // Preselects the first candidate; safe here because the list was checked non-empty above.
      selectionDialog.setInitialElementSelections(Collections.singletonList(candidates.get(0)));
      selectionDialog.setTitle(Messages.AddImportHandler_AddImports);
      selectionDialog.setBlockOnOpen(true);
      // Cancel or closing the dialog imports nothing.
      if (selectionDialog.open() == Window.OK) {
        doImport(shell, unit, selectionDialog.getResult(), info);
      }
    }
  }

  /**
   * Add import element(s) to the provided {@link ProjectUnit}.
   * 
   * @param shell the parent Shell
   * @param unit to register the {@link ServiceSet} import into
   * @param toImport the elements to import
   * @param info the {@link IAdaptable}
   */
  public static void doImport(Shell shell, ProjectUnit unit, Object[] toImport, IAdaptable info) {
    AbstractResolvableEditionOperation operation = null;
    // Zero results also take this branch: the composite stays empty, so no operation runs. Using
    // the single-element path for zero would index past the end of the array.
    if (toImport.length != 1) {
      // There are many objects to import. Create a composite operation to avoid
      // multiple save.
      CompositeResolvableEditionOperation many = new CompositeResolvableEditionOperation(
          Messages.AddImportHandler_AddImports);
      for (Object importObj : toImport) {
        AbstractResolvableEditionOperation importOp = createImportOperation(unit, importObj);
        if (importOp != null) {
          many.add(importOp);
        }
      }
      if (many.hasChildren()) {
        // Only the composite saves, once at the end, instead of once per imported element.
        many.setSynchronizeSave(true);
        operation = many;
      }
    } else {
      // Only one operation is necessary
      operation = createImportOperation(unit, toImport[0]);
    }
    // Run the operation
    if (operation != null) {
      AbstractResolvableEditionOperation.runWithMonitor(shell, operation, info);
    }
  }

  /**
   * Create the operation adding one import element to the provided {@link ProjectUnit}.
   * 
   * @param unit to register the {@link ServiceSet} import into
   * @param importObj the element to import
   * @return the import operation, or {@code null} if the element can't be imported
   */
  private static AbstractResolvableEditionOperation createImportOperation(ProjectUnit unit, Object importObj) {
    AbstractResolvableEditionOperation operation = null;
    // Elements of any other type give null and are skipped, both in the composite and as a single
    // import.
    if (importObj instanceof ServiceSet) {
      operation = ImportLifecycleOperation.addImport(unit, (ServiceSet) importObj);
    } else if (importObj instanceof String) {
      // ServiceSet given by its name
      operation = ImportLifecycleOperation.addImport(unit, (String) importObj);
    }
    return operation;
  }

  /**
   * {@inheritDoc}<br>
   * This handler can be used on {@link Resolvable} represented by an
   * {@link IAdaptable} or on the current {@link IResolvableEditor}.
   */
  @Override
  protected boolean checkEnablement(IAdaptable info) {
    // An editor with no Resolvable adapter is still accepted, since the target unit can come from
    // the selection.
    if (super.checkEnablement(info) || info instanceof IResolvableEditor) {
      return true;
    }
    return false;
  }

}
