/*
 * Opens the model element behind the first element of the context-menu selection. getModelElement
 * turns a TraceActionStepContainer into its object, and openModelEditor opens that object's
 * resource in the model manager and then browses the element.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.facet.util.emf.core.IBrowserRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.trace.TraceActionStepContainer;

public class BrowseCurrentObjectHandler extends AbstractHandler {

	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Only the context-menu selection is read; this handler does not fall back to the Traces
		// Tree view.
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		if (sel instanceof IStructuredSelection) {

			Object data = ((IStructuredSelection) sel).getFirstElement();

			// Get model element
			EObject modelElement = getModelElement(data);
			if (modelElement != null) {
				openModelEditor(modelElement);
			}
		}

		return null;
	}

	/**
	 * Returns null for any element that is not a TraceActionStepContainer, including a null first
	 * element.
	 */
	private static EObject getModelElement(Object data) {
		EObject modelElement = null;
		
		if (data instanceof TraceActionStepContainer) {
			modelElement = ((TraceActionStepContainer) data).getObject();
		}

		return modelElement;
	}
	

	public static void openModelEditor(EObject modelElement) throws ExecutionException {

		final Resource resource = modelElement.eResource();
		// Elements with no resource, or whose resource has no URI, are skipped without a message.
		if (resource != null && resource.getURI() != null) {
			try {
				
				// Open in model manager
				IModelManagerFactory.DEFAULT.getOrCreateModelManager().open(resource.getURI());
				
				// Open editor
				IBrowserRegistry.INSTANCE.browseEObject(modelElement);
				
			} catch (final ModelManagerException e1) {
				// Model manager failures reach the command framework as an ExecutionException.
				throw new ExecutionException("Error while opening model", e1); //$NON-NLS-1$
			}

		}
	}
	
}
