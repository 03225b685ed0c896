package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

/**
 * Specific navigation location for resolvable elements.
 * 
 */
public class ResolvableNavigationLocation extends NavigationLocation {
   
   /** Editor input factory */
   private final IResolvableEditorInputFactory fFactory;
   
   /**
    * Creates a new navigation location instance.
    * 
    * @param aPart
    *           the editor part
    */
   public ResolvableNavigationLocation(final IResolvableEditor aPart) {
      // Without a factory the part's own input is kept, and the location can neither save nor
      // restore its state.
      this(aPart, null);
   }
   
   /**
    * Creates a new navigation location instance.
    * 
    * @param aPart
    *           the editor part
    * @param aFactory
    *           the editor input factory
    */
   public ResolvableNavigationLocation(final IResolvableEditor aPart,
         final IResolvableEditorInputFactory aFactory) {
      super(aPart);
      fFactory = aFactory;
      /* Set configured input */
      if (fFactory != null) {
         // The part's input is swapped for the input the helper finds for the same element,
         // falling back to the part's input when none is found.
         setInput(copyInput(aPart.getResolvableEditorInput()));
      }
   }
   
   /**
    * Returns an input found for the element of the given input, or the
    * given input itself if none is found.
    * 
    * @param anInput
    *           the original input
    * @return the found input or the original input
    */
   private static Object copyInput(final IResolvableEditorInput anInput) {
      IResolvableEditorInput theCopy = null;
      Resolvable theElement = anInput.getElement();
      if (theElement != null) {
         // A null element skips the lookup, so the original input is used.
         theCopy = ITransformationEditorHelper.INSTANCE.findInput(theElement);
      }
      if (theCopy == null) {
         theCopy = anInput;
      }
      return theCopy;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void saveState(final IMemento aMemento) {
      // State is written only when a factory exists and the input is a resolvable input; otherwise
      // the memento stays untouched.
      if ((getInput() instanceof IResolvableEditorInput)
            && (fFactory != null)) {
         fFactory.saveElement((IResolvableEditorInput) getInput(), aMemento);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void restoreState(final IMemento aMemento) {
      if (fFactory != null) {
         // A null result keeps the current input unchanged.
         IResolvableEditorInput theInput = fFactory.createElement(aMemento);
         if (theInput != null) {
            setInput(theInput);
            update();
         }
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void restoreLocation() {
      Object theInput = getInput();
      if (theInput instanceof IResolvableEditorInput) {
         // The editor is reopened through the helper rather than the page, so resolvable inputs
         // reach a transformation editor.
         ITransformationEditorHelper.INSTANCE
               .openEditor((IResolvableEditorInput) theInput);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean mergeInto(final INavigationLocation currentLocation) {
      boolean theResultFlag = false;
      if (currentLocation instanceof ResolvableNavigationLocation) {
         ResolvableNavigationLocation theLoc = (ResolvableNavigationLocation) currentLocation;
         if ((getInput() instanceof IResolvableEditorInput) 
               && (theLoc.getInput() instanceof IResolvableEditorInput)) {
            IResolvableEditorInput theInput1 = (IResolvableEditorInput) getInput();
            IResolvableEditorInput theInput2 = (IResolvableEditorInput) theLoc.getInput();
            // Locations merge only when both elements are the same instance; equal but distinct
            // elements, or two null elements, are judged by reference alone.
            theResultFlag = theInput1.getElement() == theInput2.getElement();
         }
      }
      return theResultFlag;
   }
   
   /**
    * {@inheritDoc}
    */
   public void update() {
      // Nothing to do
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public String getText() {
      StringBuilder theBuffer = new StringBuilder(super.getText());
      Object theInput = getInput();
      if (theInput instanceof IResolvableEditorInput) {
         Resolvable theElement = ((IResolvableEditorInput) theInput).getElement();
         if (theElement != null) {
            // Example: a base text of "Unit" with an element named "R1" reads "Unit - R1".
            theBuffer.append(" - ");
            theBuffer.append(theElement.getName());
         }
      }
      return theBuffer.toString();
   }

}
