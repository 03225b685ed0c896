package com.mia.studio.transformation.ui.jface.internal.editor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;

/**
 * Editor launcher that opens a transformation editor for the given unit file.
 * 
 */
public class UnitEditorLauncher implements IEditorLauncher {

   /**
    * Opens a transformation editor for the given file.
    * 
    * @param aUnitFilePath
    *           OS specific path to the file to open
    */
   public void open(final IPath aUnitFilePath) {
      // The workbench passes a path in the file system, so the helper must map it to a workspace
      // file itself; this launcher adds no checks of its own.
      ITransformationEditorHelper.INSTANCE.openEditorFromPath(aUnitFilePath);
   }

}
