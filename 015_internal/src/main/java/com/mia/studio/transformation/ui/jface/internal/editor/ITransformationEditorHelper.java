package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.editor.util.EditorTracker;
import com.mia.studio.transformation.ui.jface.internal.editor.util.TransformationEditorHelper;

import org.eclipse.core.runtime.IPath;

/**
 * Helper class for editor operations.
 * 
 */
public interface ITransformationEditorHelper {

   /** Singleton instance of the default implementation */
   ITransformationEditorHelper INSTANCE = new TransformationEditorHelper();
   /** Singleton instance of a synchronized implementation */
   ITransformationEditorHelper SYNCHRONIZED = WorkbenchUtil.synchronize(
         ITransformationEditorHelper.class, INSTANCE);

   /**
    * Returns the editor tracker for this transformation studio.
    * 
    * @return the editor tracker
    */
   EditorTracker getTracker();

   /**
    * Returns the active transformation editor instance.
    * 
    * @return the active transformation editor instance.
    */
   <T extends IResolvableEditor> T getActiveResolvableEditor();

   /**
    * Opens resolvable.
    * 
    * @param aResolvable
    *           element to open
    * 
    * @return the editor part
    */
   <T extends IResolvableEditor> T openEditorFor(final Resolvable aResolvable);

   /**
    * Finds a resolvable editor for the given element.
    * 
    * @param aResolvable
    *           the resolvable element
    * @return a corresponding editor or <code>null</code>
    */
   IResolvableEditor findEditor(final Resolvable aResolvable);

   /**
    * Finds a resolvable editor for the given editor input.
    * 
    * @param anEditorInput
    *           the editor input
    * @return a corresponding editor or <code>null</code>
    */
   <T extends IResolvableEditor> T findEditor(
         final IResolvableEditorInput anEditorInput);

   /**
    * Finds an input for the given element.
    * 
    * @param aResolvable
    *           the resolvable element
    * @return a resolvable input
    */
   IResolvableEditorInput findInput(final Resolvable aResolvable);

   /**
    * Opens a transformation editor for the given artefact.
    * 
    * @param anArtefact
    *           the transformation artefact
    * @return the transformation editor
    */
   <T extends IResolvableEditor> T openEditor(final MSTransformationArtefact anArtefact);

   /**
    * Opens the editor from a given file.
    * 
    * @param aUnitFilePath
    *           the path of the rule unit file
    */
   void openEditorFromPath(final IPath aUnitFilePath);

   /**
    * Opens a transformation editor for the given editor input.
    * 
    * @param anEditorInput
    *           the editor input
    * @return the transformation editor
    */
   <T extends IResolvableEditor> T openEditor(
         final IResolvableEditorInput anEditorInput);

}
