/*
 * Offers a navigator action that opens the package editor for the chosen node and starts a new
 * scenario in it. run maps the node to package editor input, opens the editor with that input,
 * then calls actionNewScenario, and canHandle selects the nodes the action may act on.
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

public class AddScenarioAction extends NodeAction {

  public AddScenarioAction() {
    }

  public AddScenarioAction(String text, ImageDescriptor image) {
    super(text, image);
  }

  public AddScenarioAction(String text, int style) {
    super(text, style);
  }

  public AddScenarioAction(String text) {
    super(text);
  }

  @Override
  public void run(Node element) {
    IPackageEditor editor = null;
    
    // A null input, for a node that maps to no package, ends the run here, so no editor is opened.
    IPackageEditorInput input = GenerationNodeUtils.getEditorInputFor(element, null);
    if (input != null) {
      editor = IEditorUtils.INSTANCE.openPackageEditor(input);
    }

    // Also guards against openPackageEditor returning null, in which case no scenario is started.
    if( editor != null ) {
      editor.actionNewScenario( );      
    }
  }

  @Override
  protected boolean canHandle(Node element) {

    // True for MetaObjectNode and CategoryNode instances, or when the property tester accepts the
    // node under "isScenarioKind".
    if ((element instanceof MetaObjectNode) || (element instanceof CategoryNode)
        || NodePropertyTester.check(element, "isScenarioKind")) //$NON-NLS-1$
    {
      return true;
    } else {
      return false;
    }
  }
}
