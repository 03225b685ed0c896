/*
 * Removes the pre action from the MacroPropertyAware element obtained from info. The removal is a
 * PreActionLifecycleOperation built with Scriptor's pre-action text, registered with the undo
 * context from info and run through ViewUtils, whose status is returned. The command is enabled
 * only when such an element is present and reports a pre action.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PreActionLifecycleOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MacroPropertyAware;

public class RemovePreActionHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.RemovePreAction";
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info)
			throws ExecutionException {

		//get pre action owner
		MacroPropertyAware tpl = getAdapter(info, MacroPropertyAware.class);
		// The text passed comes from Scriptor's properties, not from the element's current pre
		// action.
		PreActionLifecycleOperation operation = new PreActionLifecycleOperation(tpl, false, getAdapter(info, Scriptor.class).getProperties().getPreActionText());
		operation.addContext(getAdapter(info, IUndoContext.class));
		operation.setEditionContext(info);
		
		//execute undo operation
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		
		MacroPropertyAware tpl = getAdapter(info, MacroPropertyAware.class);
		// Both a missing element and hasPreAction being false disable the command.
		if ((tpl != null) && tpl.hasPreAction()) {
			return true;
		}
		return false;
	}
}
