package com.mia.modelResolution;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Finds, in a loaded model, the element that stands for an element coming from elsewhere (an
 * editor's copy of the same model, for instance).
 */
public interface ModelElementResolver {

	/**
	 * @param element the element to resolve
	 * @param resource the model to look in
	 * @return the matching element of the model
	 */
	EObject getModelElement(EObject element, Resource resource);
}
