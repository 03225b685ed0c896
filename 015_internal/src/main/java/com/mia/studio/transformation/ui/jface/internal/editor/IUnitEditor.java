package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.IEditorPart;

/**
 * Special editor for rule units.
 * 
 */
public interface IUnitEditor extends IResolvableEditor {

   /** Key of the property change listener for the displayed element */
   String KEY_SERVICE_LISTENER = new StringBuilder(PropertyChangeListener.class
         .getName()).append("#NameUpdater").toString();

   /**
    * Returns the element editor instance.
    * 
    * @return the element editor instance
    */
   IEditorPart getElementEditor();

   /**
    * Creates a new import.
    */
   void actionNewImport();

   /**
    * Creates a new service.
    */
   void actionNewService();

   /**
    * Toggle the active/inactive state of a rule or service element.
    * 
    * @param anElement
    *           the element to toggle
    */
   void actionToggleEnabledState(final Object anElement);

   /**
    * Returns this editor instance.
    * 
    * @return the editor instance
    */
   IUnitEditor getSelf();

   /**
    * Show an error message for the given element.
    * 
    * @param aModelElement
    *           the model element
    */
   void showResolvableError(final Resolvable aModelElement);

   /**
    * Returns the non-checked editor input of this editor.
    * 
    * @return the non-checked editor input of this editor
    */
   IUnitEditorInput getResolvableEditorInput();

   /**
    * Reset the rule editor.
    */
   void reset();

}
