package com.mia.resource;

import com.mia.metamodel.MetamodelDefinition;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A model of a {@link MiaResourceSet}: an EMF resource with its metamodel and its visibility.
 */
public interface MiaResource extends Resource {

	/**
	 * @return the metamodel of the model
	 */
	MetamodelDefinition getMetamodelDefinition();

	/**
	 * @return the visibility of the model; SYSTEM models are not shown to users
	 */
	VisibilityKind getVisibility();

	/**
	 * @param typeName a class name of the metamodel, simple or qualified ("sub.Name"), possibly
	 *            prefixed by the metamodel name and '#' ("UML#Class")
	 * @return a new list of the elements of the model that are instances of that class or of its
	 *         sub-classes, in model order
	 * @throws NoSuchMetaObjectException if the metamodel has no such class
	 */
	List<EObject> getAllInstancesOfType(String typeName) throws NoSuchMetaObjectException;

	/**
	 * Removes the model from its {@link MiaResourceSet}.
	 */
	void remove();
}
