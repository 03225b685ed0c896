package com.mia.studio.transformation.ui.jface.internal.editor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Unit inner editor.
 * 
 */
public interface IUnitInnerEditor extends IResolvableEditor {
   /**
    * Returns the master editor of this inner editor.
    * 
    * @return the master editor 
    */
   IUnitEditor getMaster();
   /**
    * Sets the master editor of this inner editor.
    * 
    * @param aMaster the master editor 
    */
   void setMaster(final IUnitEditor aMaster);
   /**
    * Performs the save operation.
    * 
    * @param aMonitor progress monitor to use
    */
   void doInnerSave(final IProgressMonitor aMonitor);
}
