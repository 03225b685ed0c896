package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementTransfer;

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
 * This handler copies the elements selected in the active editor into the
 * clipboard as package elements.
 */
public class CopyActionHandler extends AbstractHandler {

  /**
   * Command id for the copy action.
   */
  public static final String COMMAND_ID = ActionFactory.COPY.getCommandId();

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
   * ExecutionEvent )
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Calculate the active editor.
    ISelection selection = null;
    // The selection comes from the editor's own selection provider, not the workbench selection
    // service, so only what is selected inside the active editor is copied.
    IEditorPart editor = HandlerUtil.getActiveEditor(event);
    if (editor != null)
      selection = editor.getSite().getSelectionProvider().getSelection();
    // Check if we have a structured selection.
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      if (!structuredSelection.isEmpty()) {
        // Create a clipboard and put the selected elements onto it.
        Clipboard clipboard = new Clipboard(HandlerUtil.getActiveShellChecked(event).getDisplay());
        // The whole selection goes in as one list, the single data object paired with the package
        // element transfer type.
        clipboard.setContents(new Object[] { structuredSelection.toList()}, new Transfer[] { PackageElementTransfer.INSTANCE});
        // The clipboard holds a native resource, so it is disposed right after the contents are
        // set; the contents stay on the system clipboard.
        clipboard.dispose();
      }
    }
    return null;
  }

  /**
   * Always enabled; with no editor or an empty selection, execute simply does nothing.
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

}
