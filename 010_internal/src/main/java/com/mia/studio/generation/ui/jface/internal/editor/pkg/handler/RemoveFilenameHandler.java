/*
 * Removes the filename from the file template obtained from info. The removal is a
 * FilenameLifecycleOperation built with the text that Scriptor's properties give for filenames,
 * registered with the undo context from info and run through ViewUtils, whose status is returned.
 * The command is enabled only when a template is present and has a filename.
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

public class RemoveFilenameHandler extends AbstractPackageEditionHandler {
	
	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.RemoveFilename";
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info)
			throws ExecutionException {

		//get file template
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// The text passed comes from Scriptor's properties, not from the template's current
		// filename.
		FilenameLifecycleOperation operation = new FilenameLifecycleOperation(tpl, false, getAdapter(info, Scriptor.class).getProperties().getFileNameText());
		operation.addContext(getAdapter(info, IUndoContext.class));
		operation.setEditionContext(info);
		
		//execute undo operation
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		
		FileTemplate tpl = getAdapter(info, FileTemplate.class);
		// Both a missing template and a missing filename disable the command.
		if ((tpl != null) && (tpl.getFilename() != null)) {
			return true;
		}
		return false;
	}
}
