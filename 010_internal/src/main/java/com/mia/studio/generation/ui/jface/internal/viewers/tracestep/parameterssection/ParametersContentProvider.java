/*
 * Builds the parameter tree on demand. The items of the input list become the roots, and each
 * node's children come from the value and type that ParametersViewerUtils finds by walking the
 * node's whole path. Arrays and collections expand into indexed ArrayElement wrappers, model
 * objects into their class's structural features, and other objects into their non-static
 * reflected fields, inherited ones included. Nodes have no parent link, so the viewer works only
 * through tree paths.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection;

import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ArrayElement;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ParametersViewerUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

public class ParametersContentProvider implements ITreePathContentProvider {

	public void dispose() {
		// do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}

	/**
	 * Any input other than a List gives no roots.
	 */
	public Object[] getElements(Object inputElement) {
		Object[] elements = new Object[0];
		if (inputElement instanceof List<?>) {
			elements = ((List<?>) inputElement).toArray();
		}
		return elements;
	}

	public Object[] getChildren(TreePath parentPath) {
		Class<?> type = ParametersViewerUtils.getLastSegmentType(parentPath);
		Object value = ParametersViewerUtils.getLastSegmentValue(parentPath);
		return computeChildren(value, type);
	}

	/**
	 * A null value gives no children. The array and collection branches return at once; the other
	 * branches reach the shared return.
	 */
	private Object[] computeChildren(Object value, Class<?> type) {
		Object[] children = new Object[0];
		if (value != null) {
			if (type.isArray()) {
				children = new Object[Array.getLength(value)];
				for (int i = 0; i < Array.getLength(value); i++) {
					children[i] = new ArrayElement(i, Array.get(value, i));
				}
				return children;
			} else if (Collection.class.isAssignableFrom(type)) {
				// Copying to an array lets entries be numbered in iteration order, so a set of
				// three elements yields entries [0], [1] and [2].
				Object list = ((Collection<?>) value).toArray();
				children = new Object[Array.getLength(list)];
				for (int i = 0; i < Array.getLength(list); i++) {
					children[i] = new ArrayElement(i, Array.get(list, i));
				}
				return children;
			} else if (EStructuralFeature.class.isAssignableFrom(type) && !EStructuralFeature.class.isInstance(value)) {
				children = computeChildren(value, value.getClass());
			} else if (EObject.class.isAssignableFrom(type)) {
				// A node whose type is EObject but whose value is not keeps an empty child list.
				if (value instanceof EObject) {
					List<EStructuralFeature> metaFields = ((EObject) value).eClass().getEAllStructuralFeatures();
					children = metaFields.toArray(new Object[metaFields.size()]);
				}
			} else {
				List<Field> fields = new ArrayList<>();
				fields = ParametersViewerUtils.getAllFields(fields, type);
				children = fields.toArray();
			}
		}
		return children;
	}

	public boolean hasChildren(TreePath path) {
		// Every node reports children; what a node really holds is only known once getChildren
		// computes it.
		return true;
	}

	public TreePath[] getParents(Object element) {
		return new TreePath[0];
	}

}
