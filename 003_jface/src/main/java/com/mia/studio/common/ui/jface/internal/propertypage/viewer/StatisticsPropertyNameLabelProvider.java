/*
 * Label provider for the name column: it shows each statistics row's icon and label and returns
 * null for any other element.
 */
package com.mia.studio.common.ui.jface.internal.propertypage.viewer;

import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class StatisticsPropertyNameLabelProvider extends ColumnLabelProvider {

	@Override
	public Image getImage(Object element) {
		Image result = null;
		IStatisticsProperty property = null;

		if (element instanceof IStatisticsProperty) {
			property = (IStatisticsProperty) element;
			result = property.getImage();
		}

		return result;
	}

	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof IStatisticsProperty) {
			text = ((IStatisticsProperty) element).getLabel();
		}

		return text;
	}

	@Override
	public Font getFont(Object element) {

		// Root rows, those built with a child list, get the bold variant of the JFace default
		// font; every other element, including non-statistics objects, keeps the registry's
		// default font.
		Font result = JFaceResources.getFontRegistry().defaultFont();
		// use a bold font for root property
		if (element instanceof IStatisticsProperty
				&& ((IStatisticsProperty) element).isRootProperty()) {
			result = JFaceResources.getFontRegistry().getBold(
					JFaceResources.DEFAULT_FONT);
		}
		return result;
	}

}
