/*
 * Hides tree rows whose value, read through the row's full tree path, is null, an empty array or
 * an empty collection; any other value is kept, as is every row whose parent is not given as a
 * TreePath.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection;

import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ParametersViewerUtils;

import java.lang.reflect.Array;
import java.util.Collection;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EmptyParameterViewerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean select = true;
		if (parentElement instanceof TreePath) {
			// Appending the element to the parent path lets the value lookup walk from the
			// parameter down to this row.
			Object value = ParametersViewerUtils.getLastSegmentValue(((TreePath) parentElement).createChildPath(element));
			if (value == null) {
				select = false;
			} else if (value.getClass().isArray()){
				select = Array.getLength(value) > 0;
			} else if (value instanceof Collection<?>){
				select = !((Collection<?>)value).isEmpty();
			}
		}
		return select;
	}

}
