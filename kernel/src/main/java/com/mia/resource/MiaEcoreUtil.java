package com.mia.resource;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * Utilities on model elements.
 */
public final class MiaEcoreUtil {

	private MiaEcoreUtil() {
		// static utilities
	}

	/**
	 * The label of a model element: its class name followed by the value of its "name" attribute
	 * when it has one, as in "Class Customer".
	 * 
	 * @param object a model element, or null
	 * @return its label; "null" for null
	 */
	public static String toString(final EObject object) {
		// For a null element String.valueOf gives "null", and that is the result.
		String result = String.valueOf(object);
		if (object != null) {
			result = object.eClass().getName();
			final Object name = getName(object);
			if (name != null) {
				result = result + ' ' + name;
			}
		}
		return result;
	}

	private static Object getName(final EObject object) {
		Object result = null;
		// Inherited attributes count. A many-valued "name" is skipped, and the first single-valued
		// one wins.
		for (final EAttribute attribute : object.eClass().getEAllAttributes()) {
			if ("name".equals(attribute.getName()) && !attribute.isMany()) { //$NON-NLS-1$
				result = object.eGet(attribute);
				break;
			}
		}
		return result;
	}
}
