/*
 * Offers a navigator action that opens the package editor for the chosen node and asks it to add a
 * new service. run goes from node to package editor input to opened editor to actionNewService,
 * and stops at the first null, while canHandle decides which nodes the action accepts.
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

public class AddServiceAction extends NodeAction {

    public AddServiceAction() {
    }

    public AddServiceAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    public AddServiceAction(String text, int style) {
        super(text, style);
    }

    public AddServiceAction(String text) {
        super(text);
    }

    @Override
    public void run(Node element) {
        IPackageEditor editor = null;

        // The null second argument is passed through unchanged; when this returns null the rest of
        // run does nothing.
        IPackageEditorInput input = GenerationNodeUtils.getEditorInputFor(element, null);
        if (input != null) {
            editor = IEditorUtils.INSTANCE.openPackageEditor(input);
        }

        // Covers both failure points, no input and no editor returned, so actionNewService runs
        // only on an opened editor.
        if (editor != null) {
            editor.actionNewService();
        }
    }

    @Override
    protected boolean canHandle(Node element) {

        // Any MetaObjectNode or CategoryNode qualifies; any other node qualifies only if the
        // property tester accepts it under the "isServiceKind" key.
        if ((element instanceof MetaObjectNode) || (element instanceof CategoryNode) || NodePropertyTester.check(element, "isServiceKind")) //$NON-NLS-1$
       {
            return true;
        } else {
            return false;
        }
    }
}
