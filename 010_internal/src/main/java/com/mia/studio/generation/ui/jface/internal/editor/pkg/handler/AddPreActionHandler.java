/*
 * Adds a pre-action to the selected element that adapts to MacroPropertyAware. The command is
 * enabled only while that element has no pre-action. Execution creates a
 * PreActionLifecycleOperation with the flag value true and the pre-action text from the Scriptor
 * properties, then runs it as an undoable operation in the editor's undo context.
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

public class AddPreActionHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.AddPreAction";

	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		MacroPropertyAware tpl = getAdapter(info, MacroPropertyAware.class);
		// The pre-action text is taken from the Scriptor properties adapted from the same editor.
		PreActionLifecycleOperation operation = new PreActionLifecycleOperation(tpl, true, getAdapter(info, Scriptor.class).getProperties().getPreActionText());
		operation.addContext(getAdapter(info, IUndoContext.class));
		operation.setEditionContext(info);
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		MacroPropertyAware tpl = getAdapter(info, MacroPropertyAware.class);
		// A null element or one that already has a pre-action disables the command.
		if (tpl != null && !tpl.hasPreAction()) {
			return true;
		}
		return false;
	}

}
