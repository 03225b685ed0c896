/*
 * Opens the new-rule dialog for a rule to be inserted at the position of the first selected rule
 * within that rule's parent. doExecute takes the first Rule from the event selection, derives its
 * parent and its index in that parent, and then either shows an information message or hands both
 * values to RuleDialog.openNew. Enablement falls back to accepting an IRuleSetEditor when the
 * inherited check fails.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst.handler;

import com.mia.studio.transformation.ui.jface.internal.dialog.RuleDialog;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.AbstractResolvableEditionHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;

/**
 * Handler called to create a new rule inserted before the earliest selected rule based
 * on the parent rule
 */
public class InsertRuleHandler 
	extends AbstractResolvableEditionHandler {

	/**
	 * Actual identifier used by the handler
	 */
	public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.InsertRule"; //$NON-NLS-1$

	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) 
	    throws ExecutionException {
		Rule parentRule = null;
		// -1 means no insertion position was found, and it stays -1 when the selection holds no
		// rule or the first rule has no parent.
		int insertionIndex = -1;
		
		List<Rule> rules = getFromSelection(event, Rule.class);
		if (!rules.isEmpty()) {
			// Consider the first rule in the selection
			final Rule rule = rules.get(0);
			// Only the first selected rule is used, so with several rules selected, the others do
			// not affect the position.
			parentRule = rule.getParentRule();
			if (parentRule != null) {
				insertionIndex = parentRule.indexOf(rule);
			}
		}

		Shell shell = HandlerUtil.getActiveShell(event);
		// The index is checked before the parent because the index is only computed once a parent
		// has been found.
		if (insertionIndex == -1) {
			MessageDialog.openInformation(
				shell, 
				Messages.InsertRuleHandler_InsertRuleError,
				Messages.InsertRuleHandler_MissingInsertionPosition);
		}
		else if (parentRule == null) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.InsertRuleHandler_InsertRuleError,
        		Messages.InsertRuleHandler_MissingParentRule);
        }
        else {
            // The new rule takes the selected rule's index; for example, selecting the third child
            // (index 2) opens the dialog to insert at 2, ahead of that rule.
            RuleDialog.openNew(shell, insertionIndex, parentRule);
		}
		
		return null;
	}
	
	@Override
	protected boolean checkEnablement(IAdaptable info) {
		// The inherited check is tried first, and an IRuleSetEditor is accepted only when it
		// fails.
		boolean applicable = super.checkEnablement(info);
		if (!applicable) {
		    applicable = info instanceof IRuleSetEditor;
		}
		return applicable;
	}
}
