/*
 * Copies the active editor's current structured selection to the clipboard as a single list,
 * encoded with UnitElementTransfer so the paste handler can read it back. Nothing is written when
 * no editor is active or the selection is empty or not structured.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransfer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Provides handling for copying elements to the clipboard.
 * 
 */
public class CopyResolvableHandler extends AbstractHandler {
  
  /** Copy command id */
  public static final String COMMAND_ID =  ActionFactory.COPY.getCommandId();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Stays null when no editor is active, so the instanceof check below then skips the copy.
    ISelection selection = null;
    IEditorPart editor = HandlerUtil.getActiveEditor(event);
    if (editor != null) {
      selection = editor.getSite().getSelectionProvider().getSelection();
    }
    // Put elements of the selection into the clipboard
    if (selection instanceof IStructuredSelection) {
      if (selection.isEmpty() == false) {
        Clipboard clipboard = new Clipboard(HandlerUtil.getActiveShellChecked(event).getDisplay());
        // The whole selection list is one clipboard object, paired with the single transfer type.
        clipboard.setContents(new Object[] { ((IStructuredSelection) selection).toList() },
            new Transfer[] { UnitElementTransfer.INSTANCE });
        // The clipboard holds native resources, so it is released right after writing.
        clipboard.dispose();
      }
    }
    return null;
  }
  
  @Override
  public boolean isEnabled() {
    // Always enabled; execute itself does nothing when there is nothing to copy.
    return true;
  }
}
