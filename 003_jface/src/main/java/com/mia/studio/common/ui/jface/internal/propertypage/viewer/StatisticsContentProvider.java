package com.mia.studio.common.ui.jface.internal.propertypage.viewer;

import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of statistics: the input is the list of root properties, and the children of a property
 * are its sub-properties.
 */
public class StatisticsContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		Object[] result = new Object[0];
		// Any input other than a List, null included, gives no root elements, never a null array.
		if (inputElement instanceof List<?>) {
			result = ((List<?>) inputElement).toArray();
		}
		return result;
	}

	public Object[] getChildren(Object parentElement) {
		Object[] result = new Object[0];
		if (parentElement instanceof IStatisticsProperty) {
			List<IStatisticsProperty> subProperties = ((IStatisticsProperty) parentElement)
					.getSubProperties();
			// A property with null sub-properties is a leaf, like one with an empty list.
			if (subProperties != null) {
				result = subProperties.toArray();
			}
		}
		return result;
	}

	/**
	 * Without parents the viewer cannot walk up from an element to reveal it.
	 */
	public Object getParent(Object element) {
		// properties do not know their parent
		return null;
	}

	public boolean hasChildren(Object element) {
		// Each call builds the children array; an empty list gives no expand arrow.
		return getChildren(element).length > 0;
	}

	public void dispose() {
		// nothing to dispose
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the input is read on demand
	}
}
