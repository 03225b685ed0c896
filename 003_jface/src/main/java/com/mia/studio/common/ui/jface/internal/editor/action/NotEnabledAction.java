package com.mia.studio.common.ui.jface.internal.editor.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * NotEnabledAction allows to avoid null checks while getting actions from
 * the extended editors.
 */
public class NotEnabledAction extends Action {
	/**
	 * Shared placeholder returned when an editor has no such action; it is never enabled.
	 */
	public static final IAction INSTANCE = new NotEnabledAction(); 

	public static void createInstance(ITextEditor editor, String actionID, String actionDefinitionID) {
		// A separate instance per registration, because each carries its own action definition id.
		NotEnabledAction action = new NotEnabledAction();
		action.setActionDefinitionId(actionDefinitionID);
		editor.setAction(actionID, action);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
