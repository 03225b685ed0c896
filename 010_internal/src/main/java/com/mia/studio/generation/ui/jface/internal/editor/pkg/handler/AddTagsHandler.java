/*
 * Adds begin and end tags to the template selected in the package editor. The command is enabled
 * only for a template that has no tags yet and is not a property. Execution reads both tag texts
 * from the Scriptor properties and builds a TagsLifecycleOperation with the flag value true, then
 * runs it as an undoable operation in the editor's undo context.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.TagsLifecycleOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorProperties;
import scriptor.generic.kernel.Template;

public class AddTagsHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.AddTags";

	protected Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException {
		Template tpl = getAdapter(info, Template.class);
		ScriptorProperties properties = getAdapter(info, Scriptor.class).getProperties();
		// Both tag texts come from a single properties lookup, so begin and end always come from
		// the same settings.
		TagsLifecycleOperation operation = new TagsLifecycleOperation(tpl, true, properties.getBeginTagText(), properties.getEndTagText());
		operation.addContext(getAdapter(info, IUndoContext.class));
		operation.setEditionContext(info);
		return ViewUtils.runUndoableOperation(operation, null, info);
	}

	@Override
	public boolean checkEnablement(IAdaptable info) {
		Template tpl = getAdapter(info, Template.class);
		// All three conditions must hold. For example, a property template with no tags still
		// disables the command.
		if (tpl != null && !tpl.hasTags() && !tpl.isProperty()) {
			return true;
		}
		return false;
	}

}
