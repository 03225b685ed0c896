/*
 * Decides whether an already open rule set editor should be reused for an input that is being
 * opened. An editor qualifies only if it is an IRuleSetEditor that holds resolvable input. It
 * matches a rule set input when the artefacts are equal, and a plain file input when the file
 * equals the workspace file of the editor's artefact.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

public class RuleSetEditorMatchingStrategy implements IEditorMatchingStrategy {
    /**
     * Does not force-restore the editor: getEditor(false) returns null for an editor that is not
     * yet instantiated, which fails the instanceof test and yields no match.
     */
    public boolean matches(IEditorReference editorRef, IEditorInput input) {
        boolean match = false;
        IEditorPart editor = editorRef.getEditor(false);
        // A stub editor that only hands a file on has no unit input and never matches.
        if (editor instanceof IRuleSetEditor && ((IRuleSetEditor) editor).getResolvableEditorInput() != null) {
            IRuleSetEditor rstEditor = (IRuleSetEditor) editor;
            if (input instanceof IRuleSetEditorInput) {
                MSArtefact inputArtefact = ((IRuleSetEditorInput) input).getArtefact();
                MSArtefact editorArtefact = rstEditor.getResolvableEditorInput().getArtefact();
                // A null input artefact never matches, even when the editor's artefact is also
                // null.
                match = inputArtefact != null && inputArtefact.equals(editorArtefact);
            } else if ( input instanceof IFileEditorInput ) {
            	IFile file = ((IFileEditorInput)input).getFile();
            	IFile editorFile = ITransformationArtefactUtils.INSTANCE.getWorkspaceFile(rstEditor.getResolvableEditorInput().getArtefact());
            	// Any other input type leaves match false.
            	match = file.equals(editorFile);
            }
        }
        return match;
    }
}
