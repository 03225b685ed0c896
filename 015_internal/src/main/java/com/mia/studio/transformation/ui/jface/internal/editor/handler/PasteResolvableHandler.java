/*
 * Pastes elements placed on the clipboard in UnitElementTransfer form into the active editor.
 * getClipboardContent reads the clipboard through a Display adapted from the editor.
 * checkEnablement uses the same read, so the command is enabled only while such content exists.
 * doExecute transfers a List content through UnitElementTransferHelper. When the edited element is
 * a QARule, the target is placed right after it in its parent rule.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransfer;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;

/**
 * Paste elements (unit element or copy/paste object) from clipboard.
 * 
 */
public class PasteResolvableHandler extends AbstractResolvableEditionHandler {

  /** Paste command id */
  public static final String COMMAND_ID = ActionFactory.PASTE.getCommandId();

  @Override
  protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
    IStatus result = Status.OK_STATUS;
    Object cbContent = PasteResolvableHandler.getClipboardContent(info);
    if (cbContent instanceof List<?>) {
      // Determinate target source from the qa sequence
      Rule targetRule = null;
      // With a null target rule, this -1 is what transferElements receives when the edited element
      // is not a QARule.
      int insertionIndex = -1;
      IEditorPart editor = HandlerUtil.getActiveEditor(event); 
      // Determinate the edited element
      Resolvable element = null;
      if (editor instanceof IRuleSetEditor) {
        element = ((IRuleSetEditor) editor).getResolvableEditorInput().getElement();
      }
      if (element instanceof QARule) {
        targetRule = ((QARule) element).getParentRule();
        // Inserts after the edited rule within its parent, for example a rule at index 2 gives
        // insertion index 3.
        insertionIndex = targetRule.indexOf((QARule) element) + 1;
      }
      // Transfer elements
      UnitElementTransferHelper.transferElements(editor, ((List<?>) cbContent), targetRule, insertionIndex, false, false);
    }
    // Always OK_STATUS, whatever the transfer did.
    return result;
  }

  @Override
  protected boolean checkEnablement(IAdaptable info) {
    // Any non-null UnitElementTransfer content enables the command, even if it is not a List that
    // doExecute would transfer.
    if (PasteResolvableHandler.getClipboardContent(info) != null) {
      return true;
    }
    return false;
  }

  /**
   * Retrieve managed clipboard content if exists and null otherwise.
   * <p>
   * The {@link Display} is obtained by adapting the provided {@link IAdaptable}.
   * 
   * @param info displayed object
   * @return the clipboard content
   */
  private static Object getClipboardContent(IAdaptable info) {
    Object clipboardContent = null;
    try {
      // The Display comes from adapting info. Any exception while creating or reading the
      // clipboard is only logged at debug level, and the method then returns null.
      Clipboard clipboard = new Clipboard(getAdapter(info, Display.class));
      clipboardContent = clipboard.getContents(UnitElementTransfer.INSTANCE);
      clipboard.dispose();
    } catch (Exception ex) {
      DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
    }
    return clipboardContent;
  }

}
