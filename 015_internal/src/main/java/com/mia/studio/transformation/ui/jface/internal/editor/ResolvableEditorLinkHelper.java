/*
 * Links navigator selections and open editors in both directions for rule unit files.
 * findSelection maps an editor input, either a unit input or the first part of a multi-editor
 * input, to its unit file as a one-element selection. activateEditor goes the other way: it builds
 * a scenario, rule set or service set input from the file extension and asks the shared editor
 * helper for an open editor with that input, otherwise any editor already open on the file.
 * Editors are only activated, never opened.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.studio.transformation.ui.jface.internal.editor.rst.RuleSetEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.scn.ScenarioEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.sst.ServiceSetEditorInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

/**
 * Link helper for resolvable editors.
 * 
 */
public class ResolvableEditorLinkHelper implements ILinkHelper {

   /**
    * {@inheritDoc}
    */
   public IStructuredSelection findSelection(final IEditorInput anInput) {
      IFile theFile = null;
      if (anInput instanceof IUnitEditorInput) {
         theFile = ((AbstractUnitEditorInput) anInput).getUnitFile();
      } 
      else if (anInput instanceof MultiEditorInput) {
         // Only the first part of a multi-editor input is checked, so a unit shown in a later part
         // gives an empty selection.
         IEditorInput theInput = ((MultiEditorInput) anInput).getInput()[0];
         if (theInput instanceof IUnitEditorInput) {
            theFile = ((IUnitEditorInput) theInput).getUnitFile();
         }
      }
      
      // No unit file found means the empty selection, so nothing is revealed.
      IStructuredSelection theSelection = StructuredSelection.EMPTY;
      if (theFile != null) {
         theSelection = new StructuredSelection(theFile);
      }
      return theSelection;
   }

   /**
    * {@inheritDoc}
    */
   public void activateEditor(final IWorkbenchPage anPage,
         final IStructuredSelection aSelection) {

      // Only the first selected element counts, and non-file elements are ignored.
      if (aSelection.getFirstElement() instanceof IFile) {
         activateEditorFromFile(anPage, (IFile) aSelection.getFirstElement());
      }
   }

   /**
    * Activates the editor of a given file.
    * 
    * @param anPage
    *           the workbench page
    * @param aFile
    *           a transformation file
    */
   private static void activateEditorFromFile(final IWorkbenchPage anPage,
         final IFile aFile) {
      /* Create the editor input */
      IResolvableEditorInput theInput = null;
      // The extension test is case-sensitive: "a.SCN" gets no transformation input and falls to
      // the plain editor lookup below.
      if ("scn".equals(aFile.getFileExtension())) {
         theInput = new ScenarioEditorInput(new FileEditorInput(aFile));
      } else if ("rst".equals(aFile.getFileExtension())) {
         theInput = new RuleSetEditorInput(new FileEditorInput(aFile));
      } else if ("sst".equals(aFile.getFileExtension())) {
         theInput = new ServiceSetEditorInput(new FileEditorInput(aFile));
      } 
      if (theInput == null) {
         IEditorPart theEditor = ResourceUtil.findEditor(anPage, aFile);
         if (theEditor != null) {
            anPage.activate(theEditor);
         }
      } else {
         // Activate transformation editor
         IResolvableEditor theResolvable = ITransformationEditorHelper.INSTANCE
               .findEditor(theInput);
         // A null result means no editor is open for this input, so nothing happens.
         if (theResolvable != null) {
            anPage.activate(theResolvable);
         }
      }
   }

}
