/*
 * Saves the active editor when the save command runs. If convert resolves the part to a package
 * editor, that package editor is saved with save(false); otherwise the part's own doSave is called
 * with no progress monitor. setEnabled uses the same convert resolution, so enablement follows the
 * resolved package editor's dirty flag and not the active part's.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

/** <p>Command handler saves package files model.</p>
 */
public class SaveHandler extends AbstractHandler {
    
    /** Handler ID.*/
    public static final String COMMAND_ID = ActionFactory.SAVE.getCommandId();

    /**
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // HandlerUtil throws ExecutionException here when no editor is active, so the branches
        // below are reached only with a part.
        IEditorPart part = HandlerUtil.getActiveEditorChecked(event);
        IPackageEditor packageEditor = convert(part);
        if (packageEditor != null) {
            packageEditor.save(false);
        }
        else if (part != null) {
            part.doSave(null);
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Three lookups are tried in order and the first that applies wins: the part itself, the
     * master editor of an inner editor, or an IPackageEditor stored in the part's Control data
     * under the IPackageEditor class name. A null part, or one where none of these apply, yields
     * null. An inner editor's master is returned as it is, even when it is null.
     */
    private static IPackageEditor convert(IEditorPart part) {
        IPackageEditor editor = null;
        if (part instanceof IPackageEditor) {
            editor = (IPackageEditor) part;
        } else if (part instanceof IPackageInnerEditor) {
            editor = ((IPackageInnerEditor) part).getMasterEditor(); 
        } else if (part != null) {            
            Control control = part.getAdapter(Control.class);
            if (control != null) {
                Object editorData = control.getData(IPackageEditor.class.getName());
                if (editorData instanceof IPackageEditor) {
                    editor = (IPackageEditor) editorData;
                }
            }
        }
        return editor;
    }
    
    /**
     * @see org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
     */
    @Override
    public void setEnabled(Object evaluationContext) {
        IEvaluationContext evalContext = (IEvaluationContext) evaluationContext;
        IEditorPart part = (IEditorPart) evalContext.getVariable("activeEditor");
        IPackageEditor editor = convert(part);
        // The handler is enabled only when a package editor is resolved and it reports itself
        // dirty. An active editor that is not a package editor leaves the handler disabled.
        setBaseEnabled(editor != null && editor.isDirty());
    }
}
