/*
 * Deletes the rules in the current selection as a single edition operation run on the edited
 * resolvable. doExecute collects the selected rules and passes them to doRemove. doRemove builds
 * one delete operation for a single rule, or a composite of delete operations for several, runs it
 * with a progress monitor against info, and returns the resulting status. A non-OK status is
 * logged with the plugin. Enablement requires a non-empty selection in which every resolvable is a
 * rule that is not read-only.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.AbstractResolvableEditionHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RuleLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Rule;

/**
 * Handler called to delete the selected rule(s)
 */
public class RemoveRuleHandler 
	extends AbstractResolvableEditionHandler {

	/**
	 * Actual identifier used by the handler
	 */
	public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.DeleteRules"; //$NON-NLS-1$
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) 
	    throws ExecutionException {
		List<Rule> candidates = getFromSelection(event, Rule.class);
		
		// An empty selection does nothing and logs nothing.
		if (!candidates.isEmpty()) {
			Shell shell = HandlerUtil.getActiveShell(event);
	
			// Only a non-OK status is logged, through its exception; nothing is shown to the user
			// here.
			IStatus status = doRemove(shell, candidates, info);
			if (!status.isOK()) {
				MiaStudioLogger.logError(status.getException(), TransformationUiJfacePlugin.getDefault());
			}
		}
		return null;
	}

	/**
	 * Delete the specified rules, grouping several deletions into a single operation
	 */
	public static IStatus doRemove(Shell shell, List<Rule> rules, IAdaptable info) {
		// For an empty list no operation is built, so OK_STATUS is returned unchanged.
		IStatus status = Status.OK_STATUS;

		AbstractResolvableEditionOperation operation = null;
		if (rules.size() == 1) {
			// A single rule skips the composite and runs its own delete operation directly.
			operation = RuleLifecycleOperation.deleteRule(rules.get(0));
		}
		else if (!rules.isEmpty()) {
        
	        CompositeResolvableEditionOperation rootOp =
	            new CompositeResolvableEditionOperation(Messages.RemoveRuleHandler_DeletingRules);
	
	        // One delete operation is added per rule, in list order, under the DeletingRules
	        // label.
	        for (Rule rule : rules) {
	    	    rootOp.add(RuleLifecycleOperation.deleteRule(rule));
	        }
	
	        rootOp.setSynchronizeSave(true);
	    
	        operation = rootOp;
		}
	    if (operation != null) {
	    	// The status from runWithMonitor becomes the method's result and decides whether
	    	// doExecute logs.
	    	status = AbstractResolvableEditionOperation.runWithMonitor(shell, operation, info);
	    }
	    return status;
	}
	
	@Override
	protected boolean checkEnablement(IAdaptable info) {
		// Starting at false means an empty selection, or info that adapts to no ISelection, leaves
		// the command disabled.
		boolean applicable = false;
		
		ISelection selection = IAdapterUtils.adapt(info, ISelection.class);
		List<Resolvable> resolvables;
		
		if (selection == null) {
			resolvables = Collections.emptyList();
		}
		else {
			// Only Resolvable elements of the selection are collected, so other element types are
			// never tested below.
			resolvables = ViewUtils.collectFromSelection(
				selection,
				Resolvable.class,
				new ArrayList<Resolvable>());
		}

		// Enabled only when every selected element is a writable rule
		for (Resolvable resolvable : resolvables) {
			applicable = resolvable instanceof Rule
	            && !((Rule) resolvable).isReadOnly();
			// The loop stops at the first failing element, so one read-only rule among three
			// writable ones disables the command.
			if (!applicable) break;
		}
		return applicable;
	}
}
