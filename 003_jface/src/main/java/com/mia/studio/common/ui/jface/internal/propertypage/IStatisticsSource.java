/*
 * Supplies statistics rows for elements whose kind string it reports.
 */
package com.mia.studio.common.ui.jface.internal.propertypage;

import java.util.List;

public interface IStatisticsSource {

	List<IStatisticsProperty> getStatistics(Object element);

	String getKind();
}
