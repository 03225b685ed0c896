/*
 * Supplies the column image for a service result. It shows a model icon when the wrapped returned
 * object is an EMF EObject and an error overlay icon for anything else, both loaded from the
 * generation UI plug-in.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ServiceResultWrapper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ServiceResultLabelProvider extends ColumnLabelProvider {

	/**
	 * Returns the image use for a given service result.
	 */
	public Image getImage(Object element) {
		StringBuilder imageId = new StringBuilder();
		// A non-wrapper element, or a wrapper whose returned object is null or not an EObject,
		// takes the error icon branch.
		if ((element instanceof ServiceResultWrapper)
				&& (((ServiceResultWrapper) element).getReturnedObject() instanceof EObject)) {
			imageId = imageId.append("icons/full/obj16/model.gif");
		} else {
			imageId = imageId.append("icons/full/ovr16/error.gif");
		}
		return ImageUtils.getImage("com.mia.studio.generation.ui.jface",
				imageId.toString());
	}
}
