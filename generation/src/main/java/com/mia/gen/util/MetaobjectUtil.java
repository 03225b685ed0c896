package com.mia.gen.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;

/**
 * Finds the meta-object that several meta-objects or model objects have in common.
 */
public final class MetaobjectUtil {

	private MetaobjectUtil() {
	}

	/**
	 * @return the most specific meta-object that each of them is or inherits from, <code>null</code>
	 *         when there is none or no meta-object is given.
	 */
	public static MetaObjectFacade getCommonMetaobject(final Collection<MetaObjectFacade> metaObjects) {
		if (metaObjects.isEmpty()) {
			return null;
		}
		// Only the first meta-object's own types are candidates. The first candidate found in
		// every list is returned, so "most specific" depends on the order of getSelfAndSuperTypes.
		for (MetaObjectFacade candidate : metaObjects.iterator().next().getSelfAndSuperTypes()) {
			boolean common = true;
			for (MetaObjectFacade metaObject : metaObjects) {
				common = common && metaObject.getSelfAndSuperTypes().contains(candidate);
			}
			if (common) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * @return the most specific meta-object of the project that all the objects are instances of.
	 */
	public static MetaObjectFacade getCommonMetaObject(final Project project, final List<EObject> objects) {
		// A LinkedHashSet keeps each meta-object once, in first-seen order, so the first object
		// supplies the candidates. No objects gives null.
		Set<MetaObjectFacade> metaObjects = new LinkedHashSet<MetaObjectFacade>();
		for (EObject object : objects) {
			metaObjects.add(project.getMMScriptsContainer().getMetaObjectFacade(project.getExtendedEClass(object)));
		}
		return getCommonMetaobject(metaObjects);
	}
}
