package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

import scriptor.trans.ScriptorEdition;
import scriptor.trans.rules.ProjectUnit;

/**
 * Special transformation editor input for rule units.
 * 
 */
public interface IUnitEditorInput extends IResolvableEditorInput {

   /**
    * Returns the rule unit instance for this input.
    * 
    * @return the rule unit instance for this input
    */
   ProjectUnit getUnit();

   /**
    * Returns this unit in form of a rule file.
    * 
    * @return this unit in form of a rule file
    */
   IFile getUnitFile();

   /**
    * Returns the transformation artefact of this input.
    * 
    * @return the transformation artefact of this input
    */
   MSTransformationArtefact getArtefact();

   /**
    * Returns the resource monitor listener.
    * 
    * @return the resource monitor listener
    */
   IResourceChangeListener getResourceMonitor();

   /**
    * Sets the rule unit instance after loading.
    * 
    * @param aUnit
    *           the rule unit
    */
   void setUnit(final ProjectUnit aUnit);

   /**
    * Sets the rule element of this editor input.
    * 
    * @param anElement
    *           the rule element
    */
   void setElement(final Resolvable anElement);

   /**
    * Reloads the rule unit instance.
    * 
    * @throws CoreException
    *            if a problem occurs
    */
   void reload() throws CoreException;

   /**
    * Returns the status instance.
    * 
    * @return the status instance
    */
   IStatus getStatus();
   
   /**
    * Returns the Scriptor edition instance for this editor input.
    * 
    * @return the Scriptor edition instance for this editor input
    */
   ScriptorEdition getScriptorEdition();
   
   /**
    * Indicates if this element is read-only.
    * 
    * @return <code>true</code> if this element is read-only
    */
   boolean isReadOnly();
}
