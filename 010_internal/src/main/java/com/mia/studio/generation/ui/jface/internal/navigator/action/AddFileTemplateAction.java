/*
 * Offers a navigator action that opens the package editor for the chosen node and asks it to start
 * a new file template. run turns the node into package editor input, opens the editor with it,
 * then calls the editor's new-file-template action, while canHandle decides which nodes the action
 * applies to.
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

public class AddFileTemplateAction extends NodeAction {

  public AddFileTemplateAction() {
  }

  public AddFileTemplateAction(String text, ImageDescriptor image) {
    super(text, image);
  }

  public AddFileTemplateAction(String text, int style) {
    super(text, style);
  }

  public AddFileTemplateAction(String text) {
    super(text);
  }

  @Override
  public void run(Node element) {
    IPackageEditorInput input = null;
    IPackageEditor editor = null;

    // The second argument is passed as null; if no input can be resolved for the node, no editor
    // is opened and no template is started.
    input = GenerationNodeUtils.getEditorInputFor(element, null);
    if (input != null) {
      editor = IEditorUtils.INSTANCE.openPackageEditor(input);
    }
    
    // This check catches both a null input and an open call that returned no editor.
    if( editor != null ) {
      editor.actionNewFileTemplate( );      
    }
  }

  @Override
  protected boolean canHandle(Node element) {

    // True for any MetaObjectNode or CategoryNode, or for any node the property tester accepts
    // under the "isFileTemplateKind" key.
    if ((element instanceof MetaObjectNode) || (element instanceof CategoryNode)
        || NodePropertyTester.check(element, "isFileTemplateKind")) //$NON-NLS-1$
    {
      return true;
    } else {
      return false;
    }
  }
}
