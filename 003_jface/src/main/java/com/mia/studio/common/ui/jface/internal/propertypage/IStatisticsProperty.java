/*
 * Describes one row of a statistics tree: identifier, label, value text, icon and optional child
 * rows.
 */
package com.mia.studio.common.ui.jface.internal.propertypage;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface IStatisticsProperty {

	String getId();

	String getLabel();

	String getValue();

	Image getImage();

	List<IStatisticsProperty> getSubProperties();

	boolean isRootProperty();

}
