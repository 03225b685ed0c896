package com.mia.gen.util;

import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;

/**
 * Finds the instances of a meta-object of a generation project in a model.
 */
public final class MiaGenEcoreUtil {

	private MiaGenEcoreUtil() {
	}

	/**
	 * @return the instances of the meta-object and of its sub-types, in the model's order.
	 * @throws NoSuchMetaObjectException when the project's metamodel has no such meta-object.
	 */
	public static List<EObject> getAllInstancesOfType(final String metaObject, final MiaResource model,
			final Project project) throws NoSuchMetaObjectException {
		return instances(metaObject, model, project, true);
	}

	/**
	 * @return the instances of the meta-object itself, not of its sub-types, in the model's order.
	 * @throws NoSuchMetaObjectException when the project's metamodel has no such meta-object.
	 */
	public static List<EObject> getAllInstancesOfClass(final String metaObject, final MiaResource model,
			final Project project) throws NoSuchMetaObjectException {
		return instances(metaObject, model, project, false);
	}

	private static List<EObject> instances(final String metaObject, final MiaResource model, final Project project,
			final boolean withSubTypes) throws NoSuchMetaObjectException {
		// An unknown name fails here, naming the project's metamodel, before the model is read.
		MetaObjectFacade facade = project.getMMScriptsContainer().getMetaObjectFacade(metaObject);
		if (facade == null) {
			throw new NoSuchMetaObjectException(metaObject, project.getMetamodelDefinition().getName());
		}
		EClass type = facade.getMetaObject();
		List<EObject> result = new ArrayList<EObject>();
		// getAllContents walks the whole tree, so the results come in tree order, with parents
		// before their children.
		for (Iterator<EObject> it = model.getAllContents(); it.hasNext();) {
			EObject object = it.next();
			// The project's extended EClass is used, not the object's own eClass().
			EClass eClass = project.getExtendedEClass(object);
			// isSuperTypeOf is also true for the type itself. Without sub-types, only the
			// identical EClass matches.
			if (withSubTypes ? type.isSuperTypeOf(eClass) : type == eClass) {
				result.add(object);
			}
		}
		return result;
	}
}
