/*
 * Base class for commands that turn the selected action into another kind of action. Each subclass
 * names the target kind by passing a type string to the constructor and adds its own test for
 * whether the action already has that kind. Execution builds an ActionMutationOperation for the
 * action adapted from the editor, attaches the editor's undo context and edit context, and runs it
 * as an undoable operation.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ActionMutationOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Template;

public abstract class AbstractActionMutationHandler extends AbstractPackageEditionHandler {

	private final String targetType;

	public AbstractActionMutationHandler(String targetType) {
		this.targetType = targetType;
	}

	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		MOFAction elt = info.getAdapter(MOFAction.class);
		ActionMutationOperation operation = new ActionMutationOperation(elt, this.targetType);
		// Attaching the editor's undo context ties this mutation to that editor's undo history.
		operation.addContext(info.getAdapter(IUndoContext.class));
		operation.setEditionContext(info);
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		MOFAction elt = info.getAdapter(MOFAction.class);
		// Both tests must pass: the shared mutability rule below and the subclass's check that the
		// action is not already of the target kind.
		if (checkMutability(elt) && couldMutateAction(elt)) {
			return true;
		}
		return false;
	}

	/**
	 * A null action cannot mutate. A template can mutate only when it is not a filename template,
	 * and any other action only when it is not a Property.
	 */
	private static boolean checkMutability(MOFAction elt) {
		boolean result = (elt != null);
		if (result) {
			if (elt instanceof Template) {
				Template template = (Template) elt;
				result = !template.isFilename();
			} else {
				result = !(elt instanceof Property);
			}
		}
		return result;
	}

	protected abstract boolean couldMutateAction(MOFAction anAction);

}
