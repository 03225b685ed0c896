/*
 * Adds a filename to the file template selected in the package editor. The command is enabled only
 * when the context adapts to a file template that has no filename yet. Execution runs an undoable
 * FilenameLifecycleOperation created with the filename text from the Scriptor properties, and
 * registers it under the editor's undo context.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.FilenameLifecycleOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.FileTemplate;

public class AddFilenameHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.AddFilename";

	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// Passes the flag value true, as every Add handler here does. The text comes from the
		// Scriptor properties reached through the same editor context.
		FilenameLifecycleOperation operation = new FilenameLifecycleOperation(tpl, true, getAdapter(info, Scriptor.class).getProperties().getFileNameText());
		operation.addContext(info.getAdapter(IUndoContext.class));
		operation.setEditionContext(info);
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// Once a filename exists the command turns off, so a second one cannot be added.
		if (tpl != null && tpl.getFilename() == null) {
			return true;
		}
		return false;
	}

}
