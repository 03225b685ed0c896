package com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers;

import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ParametersViewerUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.trace.TraceActionStep;

/**
 * A handler to browse the current object.
 */
public class BrowseCurrentObjectHandler extends AbstractHandler {

  /** The ID of the command to browse the object. */
  public final static String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.BrowseCurrentObject";

  /*
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    // Only the context-menu selection is used. A missing or unstructured selection results in no
    // action.
    ISelection selection = HandlerUtil.getActiveMenuSelection(event);
    if (selection instanceof IStructuredSelection) {
      doBrowse(getModelElement((IStructuredSelection) selection));
    }
    return null;
  }

  /**
   * Browse a given EObjet.
   *
   * @param modelElement      the element to browse.
   * @throws ExecutionException if an error occurs during execution.
   */
  public static void doBrowse(final EObject modelElement) throws ExecutionException {
    if (modelElement != null) {
      // A null element is ignored. Opening is delegated to the handler of the same name in the
      // traces tree package.
      com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers.BrowseCurrentObjectHandler.openModelEditor(modelElement);
    }
  }

  /**
   * Query the EObject root of a Structured selection
   *
   * @param selection the selection whose first element is used.
   * @return the model element, or null if none is found.
   */
  public static EObject getModelElement(final IStructuredSelection selection) {
    Object data = selection.getFirstElement();
    EObject modelElement = null;
    // A trace action step is browsed through the object it refers to. Any other element is
    // resolved by ParametersViewerUtils.
    if (data instanceof TraceActionStep) {
      modelElement = ((TraceActionStep) data).getObject();
    } else {
      modelElement = ParametersViewerUtils.getEObject(data);
    }
    return modelElement;
  }
}
