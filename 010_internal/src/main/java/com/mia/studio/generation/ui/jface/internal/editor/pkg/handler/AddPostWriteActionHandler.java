/*
 * Adds a post-write action to the file template selected in the package editor. The command is
 * enabled only for a file template that has no post-write action yet. Execution builds a
 * PostWriteActionLifecycleOperation with the flag value true and the post-write text from the
 * Scriptor properties, then runs it as an undoable operation under the editor's undo context.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PostWriteActionLifecycleOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.FileTemplate;

public class AddPostWriteActionHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.AddPostWriteAction";

	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// The initial post-write text is read from the Scriptor properties of the same editor
		// context, not from the template itself.
		PostWriteActionLifecycleOperation operation = new PostWriteActionLifecycleOperation(tpl, true, getAdapter(info, Scriptor.class).getProperties().getPostWriteActionText());
		operation.addContext(getAdapter(info, IUndoContext.class));
		operation.setEditionContext(info);
		return ViewUtils.runUndoableOperation(operation, null, info);
	}
	
	@Override
	public boolean checkEnablement(IAdaptable info) {
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// A null template or one that already has a post-write action disables the command.
		if (tpl != null && !tpl.hasPostWriteAction()) {
			return true;
		}
		return false;
	}
}
