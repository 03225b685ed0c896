package com.mia.studio.transformation.ui.jface.internal.editor.rst.handler;

import com.mia.studio.transformation.ui.jface.internal.editor.handler.AbstractResolvableEditionHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RuleLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.viewers.ProjectElementLabelProvider;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;

/**
 * Handler used to add calls to another rule set as a child rule
 * 
 * @see RuleLifecycleOperation
 */
public class AddRuleSetCallHandler 
    extends AbstractResolvableEditionHandler {

	/**
	 * Actual identifier used by the handler
	 */
	public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.AddRuleSetCall"; //$NON-NLS-1$

	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) 
	    throws ExecutionException {
		Rule parentRule = null;

		// Retrieve the target parent rule from the selection (context menu) trying first
		// the active menu selection and inherited selection as fall back
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
        // The cast assumes the menu selection is structured; a null selection falls through to the
        // next source.
        parentRule = getParentRule(selection);

        // Falls back to the current selection when the context menu held no rule as its first
        // element.
        if (parentRule == null) {
            selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
            parentRule = getParentRule(selection);
        }
        
        // Last resort is the root rule of the rule set adapted from the edition context.
        if (parentRule == null) {
            // Try to retrieve a parent rule from the adaptation of the info
            RuleSet ruleSet = getAdapter(info, RuleSet.class);
            parentRule = ruleSet != null ? ruleSet.getRootRule() : null;
        }

		Shell shell = HandlerUtil.getActiveShell(event);
        if (parentRule == null) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.AddRuleSetCallHandler_AddCalls,
        		Messages.AddRuleSetCallHandler_MissingParentRule);
        }
        else {
            // An index of -1 is passed to every call, so multiple calls get -1, 0, 1 and so on.
            doAddCalls(shell, parentRule, info, -1);
		}
		return null;
	}
	
	/**
	 * Add calls to one or more rule sets as child rule of the selected parent rule in
	 * the specified shell using the specified info to adapt the edited resolvable
	 * <p/>
	 * @param shell
	 * @param parentRule
	 * @param info
	 * @param insertionIndex
	 */
	public static void doAddCalls(
		Shell shell,
		Rule parentRule, 
		IAdaptable info,
		int insertionIndex) {

	    // Ask the user for one or more rule set that are callable by the parent rule
	    Object[] candidates = selectCandidates(shell, parentRule);
            
	    // Add a child rule that'll call the selection(s)
        if (candidates != null && candidates.length > 0) {
            // Reached only when the user confirmed at least one rule set; cancel or an empty list
            // adds nothing.
            doAddCalls(shell, candidates, parentRule, info, insertionIndex);
        }
	}
	
	/**
	 * Add calls to one or more specified rule sets as child rule of the selected parent 
	 * rule in the specified shell using the specified info to adapt the edited resolvable
	 * <p/>
	 * @param shell
	 * @param imports
	 * @param parentRule
	 * @param info
	 * @param insertionIndex
	 */
    public static void doAddCalls(
		Shell shell, 
		Object[] imports, 
		Rule parentRule, 
		IAdaptable info,
	    int insertionIndex) {

    	AbstractResolvableEditionOperation operation = null;
        
	    // Zero or several imports go through a composite; one import goes through a single
	    // operation so it needs no grouping.
	    if (imports.length != 1) {
	        CompositeResolvableEditionOperation many =
            	new CompositeResolvableEditionOperation(Messages.AddRuleSetCallHandler_AddCalls);
        
	        // Add a child rule that will call this rule set
	        int counter = 0;
	        for (Object importObj : imports) {
	        	// Each call gets the next index, e.g. base 2 with three imports gives 2, 3 and 4,
	        	// keeping the chosen order.
	        	AbstractResolvableEditionOperation importOp = RuleLifecycleOperation.newCall(
        		    parentRule, 
        		    ((RuleSet) importObj).getName(), 
        		    insertionIndex + counter++);
    
                // A null operation for one rule set is skipped so the remaining calls are still
                // added.
                if (importOp != null) {
                    many.add(importOp);    
                }
            }
	        
	        // Check if some rule(s) are effectively going to be imported
            if (many.hasChildren()) {
            	// Set only when at least one child exists, so an empty composite is never run.
            	many.setSynchronizeSave(true);
            	operation = many;
            }
        }
        else {
            operation = RuleLifecycleOperation.newCall(
    		    parentRule, 
    		    ((RuleSet) imports[0]).getName(),
    		    insertionIndex);
	    }
        // Stays null when every call was skipped, and then nothing runs.
        if (operation != null) {
		    AbstractResolvableEditionOperation.runWithMonitor(shell, operation, info);
        }
    }
	
	/**
	 * Ask the user for one or more rule set that are callable by the specified parent rule
	 * <p/>
	 * @param shell
	 * @param parentRule
	 * <p/>
	 * @return
	 */
	private static Object[] selectCandidates(Shell shell, Rule parentRule) {
        // An empty array tells the caller that nothing was chosen, whether the list was empty or
        // the dialog was cancelled.
        Object[] result = new Object[0];
        
        List<?> candidates = parentRule.getCallableRuleSets();
        
        if (candidates.isEmpty()) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.AddRuleSetCallHandler_AddCalls, 
        		MessageFormat.format(Messages.AddRuleSetCallHandler_NothingToAdd, parentRule.getName()));
        }
        else {
            ListSelectionDialog selectionDialog = new ListSelectionDialog(
		        shell,
		        candidates,
		        new ArrayContentProvider(),
		        new ProjectElementLabelProvider(),
		        Messages.AddRuleSetCallHandler_SelectWhatToAdd);

	        // The first callable rule set is preselected; this is reached only when the list is
	        // not empty.
	        selectionDialog.setInitialElementSelections(Collections.singletonList(candidates.get(0)));
	        selectionDialog.setTitle(Messages.AddRuleSetCallHandler_AddCalls);
	        selectionDialog.setBlockOnOpen(true);
	         
	        // Retrieve the selected resources
	        if (selectionDialog.open() == Window.OK) {
	            // Returns the checked elements, which the callers cast to RuleSet.
	            result = selectionDialog.getResult();
	        }
	    }
        return result;
    }	

	@Override
	protected boolean checkEnablement(IAdaptable info) {
		// Also enabled inside a rule set editor even when the inherited check fails.
		boolean applicable = super.checkEnablement(info);
		if (!applicable) {
		    applicable = info instanceof IRuleSetEditor;
		}
		return applicable;
	}

    private static Rule getParentRule(IStructuredSelection selection) {
        Rule parentRule = null;
        // Only the first element is considered; any other type in first position gives null.
        if (selection != null && selection.getFirstElement() instanceof Rule) { 
            parentRule = (Rule) selection.getFirstElement();
        }

        return parentRule;
    }
}
