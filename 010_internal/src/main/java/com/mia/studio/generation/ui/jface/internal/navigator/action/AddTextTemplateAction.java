/*
 * Offers a navigator action that opens the package editor for the chosen node and starts a new
 * text template there. run resolves package editor input for the node, opens the editor with it,
 * and then calls actionNewTextTemplate, while canHandle decides the nodes it accepts.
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

public class AddTextTemplateAction extends NodeAction {

  public AddTextTemplateAction() {
  }

  public AddTextTemplateAction(String text, ImageDescriptor image) {
    super(text, image);
  }

  public AddTextTemplateAction(String text, int style) {
    super(text, style);
  }

  public AddTextTemplateAction(String text) {
    super(text);
  }

  @Override
  public void run(Node element) {
    IPackageEditor editor = null;
    
    // When no input exists for the node, the editor stays closed and the action ends without
    // effect.
    IPackageEditorInput input = GenerationNodeUtils.getEditorInputFor(element, null);
    if (input != null) {
      editor = IEditorUtils.INSTANCE.openPackageEditor(input);
    }

    // A null editor, from a missing input or a failed open, skips the new-text-template step.
    if( editor != null ) {
      editor.actionNewTextTemplate( );      
    }
  }

  @Override
  protected boolean canHandle(Node element) {

    // Returns true for MetaObjectNode and CategoryNode, and otherwise only when the property
    // tester accepts the node under "isTextTemplateKind".
    if ((element instanceof MetaObjectNode) || (element instanceof CategoryNode)
        || NodePropertyTester.check(element, "isTextTemplateKind")) //$NON-NLS-1$
    {
      return true;
    } else {
      return false;
    }
  }

}
