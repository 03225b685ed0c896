package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.navigator.model.util.GenerationNodeUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Reveals the input of the active editor in the project explorer.
 */
public final class LinkWithProjectExplorerHandler extends AbstractHandler {

  /**
   * <code>true</code> if we also want to show the related package element on
   * project explorer.
   */
  private static final boolean DETAILED_SELECTION = true;

  /**
   * Project explorer view id.
   */
  public static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

  /**
   * Command Id.
   */
  public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.LinkWithProjectExplorer"; //$NON-NLS-1$

  /**
   * Reveals the active editor's input in the project explorer, picking the selection by editor
   * kind: package editor, inner package editor, then any file based editor.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ISelection viewSelection = null;
    IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);
    if (editor instanceof IPackageEditor) {
      // The cast assumes package editors always hold a PackageEditorInput; any other input type
      // throws ClassCastException.
      PackageEditorInput input = (PackageEditorInput) ((IPackageEditor) editor).getPackageEditorInput();
      viewSelection = createSelection(input, DETAILED_SELECTION);
    } else if (editor instanceof IPackageInnerEditor) {
      // Inner editors expose their input through getEditorInput, so that must also be a
      // PackageEditorInput.
      PackageEditorInput input = (PackageEditorInput) ((IPackageInnerEditor) editor).getEditorInput();
      viewSelection = createSelection(input, DETAILED_SELECTION);
    } else if (editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
      IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
      if (file != null) {
        // For a plain file editor only the file itself is selected, with no tree path.
        viewSelection = new StructuredSelection(file);
      }
    }
    // Check if we have a valid view selection.
    if (viewSelection != null) {
      // If no branch produced a selection, nothing is revealed and no error is raised.
      try {
        ViewUtils.revealInView(PROJECT_EXPLORER, viewSelection);
      } catch (PartInitException ex) {
        // Only the message is kept, so the cause's stack trace is not carried into the
        // ExecutionException.
        throw new ExecutionException(ex.getMessage());
      }
    }
    return null;
  }

  /**
   * Create a navigator view selection from a given package editor input
   * instance. The <i>detailedSelection</i> flag indicate if the editor
   * selection should also include the package element in the hierarchy.
   * 
   * @param input
   *          Input instance for package editor.
   * @param detailedSelection
   *          Flag indicating if we should include more details in the
   *          selection. (Targeting the artefacts associated with the opened
   *          editor).
   * @return Associated viewer selection.
   */
  public static ISelection createSelection(PackageEditorInput input, boolean detailedSelection) {
    // Returns null when the input has no package file, which callers treat as nothing to reveal.
    ISelection viewSelection = null;
    if (input.getPackageFile() != null) {
      // With the detailed flag set and an element present, the path goes down to that element;
      // otherwise it stops at the package.
      if (detailedSelection && input.getPackageElement() != null) {
        viewSelection = new TreeSelection(GenerationNodeUtils.getTreePath(input.getPackageElement()));
      } else {
        viewSelection = new TreeSelection(GenerationNodeUtils.getTreePath(input.getPackage()));
      }
    }
    return viewSelection;
  }
}
