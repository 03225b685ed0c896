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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;

/**
 * Handler used to insert calls to another rule set a child rule before the selection
 * 
 * @see RuleLifecycleOperation
 */
public class InsertRuleSetCallHandler 
    extends AbstractResolvableEditionHandler {

	/**
	 * Actual identifier used by the handler
	 */
	public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.InsertRuleSetCall"; //$NON-NLS-1$

	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) 
	    throws ExecutionException {
		Rule parentRule = null;
		int insertionIndex = -1;
		
		// The first selected rule gives the parent and the position for the new calls.
		List<Rule> rules = getFromSelection(event, Rule.class);
		if (!rules.isEmpty()) {
			Rule rule = rules.get(0);
			parentRule = rule.getParentRule();
			if (parentRule != null) {
				insertionIndex = parentRule.indexOf(rule);
			}
		}

		Shell shell = HandlerUtil.getActiveShell(event);
        // Only the parent is tested, so a rule missing from its parent still proceeds with an
        // index of -1.
        if (parentRule == null) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.InsertRuleSetCallHandler_InsertCalls,
        		Messages.InsertRuleSetCallHandler_MissingParentRule);
            }
        else {
            Object[] candidates = selectCandidates(shell, parentRule);
            if (candidates != null && candidates.length > 0) {
	            // Note the argument order here: index before info, unlike the other handler.
	            doAddCalls(shell, candidates, parentRule, insertionIndex, info);
	        }
		}
		return null;
	}
	
    /**
	 * Add calls to one or more specified rule sets as child rule of the selected parent 
	 * rule in the specified shell using the specified info to adapt the edited resolvable
	 * <p/>
	 * @param shell
	 * @param imports
	 * @param parentRule
	 * @param insertionIndex
	 * @param info
	 */
    public static void doAddCalls(
		Shell shell, 
		Object[] imports, 
		Rule parentRule,
	    int insertionIndex,
	    IAdaptable info) {
    	
    	AbstractResolvableEditionOperation operation = null;
        
	    // Zero or several imports go through a composite; one import goes through a single
	    // operation.
	    if (imports.length != 1) {
	        CompositeResolvableEditionOperation many =
            	new CompositeResolvableEditionOperation(Messages.InsertRuleSetCallHandler_InsertCalls);
        
	        // Add a child rule that will call this rule set
	        int shift = 0;
	        // The indexes go up by one per rule set, e.g. base 3 with two imports gives 3 and 4,
	        // so the calls sit before the selected rule in the chosen order.
	        for (Object importObj : imports) {
	        	AbstractResolvableEditionOperation importOp = RuleLifecycleOperation.newCall(
        		    parentRule, 
        		    ((RuleSet) importObj).getName(), 
        		    insertionIndex + shift++);
    
                // A null operation is dropped so the other calls are still inserted.
                if (importOp != null) {
                    many.add(importOp);    
                }
            }
	        
	        // Check if some rule(s) are effectively going to be imported
            if (many.hasChildren()) {
            	// The composite is used only when it holds something.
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
        // Stays null when every call was skipped.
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
        // An empty array means nothing was chosen or the dialog was cancelled.
        Object[] result = new Object[0];
        
        List<?> candidates = parentRule.getCallableRuleSets();
        
        if (candidates.isEmpty()) {
            MessageDialog.openInformation(
        		shell, 
        		Messages.InsertRuleSetCallHandler_InsertCalls, 
        		MessageFormat.format(Messages.InsertRuleSetCallHandler_NothingToAdd, parentRule.getName()));
        }
        else {
            ListSelectionDialog selectionDialog = new ListSelectionDialog(
		        shell,
		        candidates,
		        new ArrayContentProvider(),
		        new ProjectElementLabelProvider(),
		        Messages.InsertRuleSetCallHandler_SelectWhatToAdd);

	        // The first candidate is preselected; the list is known not to be empty here.
	        selectionDialog.setInitialElementSelections(Collections.singletonList(candidates.get(0)));
	        selectionDialog.setTitle(Messages.InsertRuleSetCallHandler_InsetCalls);
	        selectionDialog.setBlockOnOpen(true);
	         
	        // Retrieve the selected resources
	        if (selectionDialog.open() == Window.OK) {
	            result = selectionDialog.getResult();
	        }
	    }
        return result;
    }	

	@Override
	protected boolean checkEnablement(IAdaptable info) {
		boolean applicable = super.checkEnablement(info);
		if (!applicable) {
			applicable = info instanceof IRuleSetEditor;
		}
		return applicable;
	}
}
