/*
 * Offers a navigator action that opens the package editor for the chosen node and asks it to start
 * a new macro. run resolves the node to package editor input, opens the editor only when input
 * exists, and calls actionNewMacro only when an editor came back, while canHandle limits the nodes
 * the action accepts.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.action;

import com.mia.studio.common.ui.jface.internal.navigator.action.NodeAction;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.navigator.NodePropertyTester;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.util.GenerationNodeUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class AddMacroAction extends NodeAction {

    public AddMacroAction() {
    }

    public AddMacroAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    public AddMacroAction(String text, int style) {
        super(text, style);
    }

    public AddMacroAction(String text) {
        super(text);
    }

    @Override
    public void run(Node element) {
        IPackageEditorInput input = null;
        IPackageEditor editor = null;

        // The null second argument is passed as is; a null result stops the action before any
        // editor is opened.
        input = GenerationNodeUtils.getEditorInputFor(element, null);
        if (input != null) {
            editor = IEditorUtils.INSTANCE.openPackageEditor(input);
        }

        // The editor has to be open before actionNewMacro can be called on it; if opening returned
        // null, the action quietly does nothing.
        if (editor != null) {
            editor.actionNewMacro();
        }
    }

    @Override
    protected boolean canHandle(Node element) {

        // Accepts every MetaObjectNode and CategoryNode, and otherwise defers to the property
        // tester with the "isMacroKind" key.
        if ((element instanceof MetaObjectNode) || (element instanceof CategoryNode) || NodePropertyTester.check(element, "isMacroKind")) //$NON-NLS-1$
        {
            return true;
        } else {
            return false;
        }
    }
}
