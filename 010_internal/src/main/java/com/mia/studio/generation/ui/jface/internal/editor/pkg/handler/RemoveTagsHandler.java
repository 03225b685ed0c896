/*
 * Builds a TagsLifecycleOperation for the template adapted from the edition context and runs it as
 * an undoable operation through ViewUtils. The operation gets false as its mode flag and the begin
 * and end tag texts from the Scriptor properties. The command is enabled only for a template that
 * has tags and is not a property.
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

/** <p>Handler for command {@link #COMMAND_ID}.</p>
 */
public class RemoveTagsHandler extends
        AbstractPackageEditionHandler 
{
    /** Handler ID.*/
    public static final String  COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.RemoveTags";
    
    @Override
    protected Object doExecute(
            ExecutionEvent event,
            IAdaptable info)
                    throws ExecutionException 
    {
        Template tpl = getAdapter(info, Template.class);
        ScriptorProperties properties = getAdapter(info, Scriptor.class).getProperties();
        // execute the operation
        TagsLifecycleOperation operation = new TagsLifecycleOperation(
                tpl, false, 
                properties.getBeginTagText(), properties.getEndTagText());
        // The undo context and the edition context both come from the same info adaptable, and
        // both are set before the operation is handed to ViewUtils to run.
        operation.addContext(getAdapter(info, IUndoContext.class));
        operation.setEditionContext(info);
        return ViewUtils.runUndoableOperation(operation, null, info);
    }

    @Override
    public boolean checkEnablement(IAdaptable info) {
        Template tpl = getAdapter(info, Template.class);
        // All three conditions must hold: no adaptable template, a template without tags, or a
        // template that is a property each disables the command.
        if (tpl != null && tpl.hasTags() && !tpl.isProperty()) {
            return true;
        }
        return false;
    }
}
