package com.mia.studio.transformation.ui.jface.internal.editor.rst.handler;

import com.mia.studio.transformation.ui.jface.internal.dialog.RuleDialog;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.AbstractResolvableEditionHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;

/**
 * Handler called to create a new rule based on the parent rule which may have been selected
 * through the active selection or possibly, as a fall back through the rule set used by the
 * edited resolvable
 */
public class CreateRuleHandler 
	extends AbstractResolvableEditionHandler {
	
	/**
	 * Actual identifier used by the handler
	 */
    public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.AddRule"; //$NON-NLS-1$
    
    @Override
    protected Object doExecute(ExecutionEvent event, IAdaptable info) 
        throws ExecutionException {
        Rule parentRule = null;

        // Retrieve the target rule info from the selection (context menu) trying first the
        // active menu selection and inherited selection as fall back
        final ISelection activeSelection = HandlerUtil.getActiveMenuSelection(event);
        // The instanceof check also rejects a null selection, so no cast can fail here.
        if (activeSelection instanceof IStructuredSelection) {
            parentRule = getParentRule((IStructuredSelection) activeSelection);
        }	    

        // Falls back to the current selection when the context menu held no rule.
        if (parentRule == null) {
            ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
            if (currentSelection instanceof IStructuredSelection) {
                parentRule = getParentRule((IStructuredSelection) currentSelection);
            }
        }

        if (parentRule == null) {
            // Try to retrieve a parent rule from the adaptation of the info
            RuleSet ruleSet = getAdapter(info, RuleSet.class);
            // Unlike the call handler, a missing rule set leaves the parent null and leads to the
            // message below.
            if (ruleSet != null) {
                parentRule = ruleSet.getRootRule();    
            }
        }

        Shell shell = HandlerUtil.getActiveShell(event);
        if (parentRule == null) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.CreateRuleHandler_NewRuleError,
        		Messages.CreateRuleHandler_MissingParentRule);
        }
        else {
            // Opens the dialog with no position, so placement is left to the dialog.
            RuleDialog.openNew(shell, parentRule);
        }
        return null;
    }

    @Override
    protected boolean checkEnablement(IAdaptable info) {
        boolean applicable = super.checkEnablement(info);
        // Also enabled inside a rule set editor even when the inherited check fails.
        if (!applicable) {
            applicable = info instanceof IRuleSetEditor;
        }
        return applicable;
    }


    private static Rule getParentRule(IStructuredSelection selection) {
        Rule parentRule = null;
        // Only the first selected element counts, and it must be a Rule.
        if (selection != null && selection.getFirstElement() instanceof Rule) { 
            parentRule = (Rule) selection.getFirstElement();
        }

        return parentRule;
    }
	
}
