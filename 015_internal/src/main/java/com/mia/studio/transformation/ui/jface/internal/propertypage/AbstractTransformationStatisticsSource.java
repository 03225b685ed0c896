/*
 * Builds the statistics for a transformation element as a single Transformation property whose
 * children count rules and services. getStatistics wraps whatever doGetStatistics returns.
 * doGetStatistics resolves the bundle symbolic name once through a subclass hook and passes it to
 * both count hooks. Subclasses supply the three abstract methods and can override doGetStatistics
 * to change the child rows.
 */
package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;
import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsSource;
import com.mia.studio.common.ui.jface.internal.propertypage.StatisticsProperty;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTransformationStatisticsSource implements IStatisticsSource {

	@Override
	public List<IStatisticsProperty> getStatistics(Object element) {
		List<IStatisticsProperty> properties = new ArrayList<IStatisticsProperty>();

		// The empty value and the child list from doGetStatistics make this a grouping row with
		// nothing of its own to show.
		properties.add(new StatisticsProperty("Transformation", //$NON-NLS-1$
				Messages.AbstractTransformationStatisticsSource_LabelTransformation, "", //$NON-NLS-1$
				TransformationImageUtils.getImage("icons/full/eview16/logo.gif"), //$NON-NLS-1$
				doGetStatistics(element)));

		return properties;
	}

	protected List<IStatisticsProperty> doGetStatistics(Object element) {
		List<IStatisticsProperty> properties = new ArrayList<IStatisticsProperty>();

		// The name is resolved once so that both counts refer to the same bundle.
		final String bundleSymbolicName = getBundleSymbolicName(element);

		// The count is shown as text, so 12 rules become "12". The null last argument means this
		// row has no children.
		properties.add(new StatisticsProperty("Rule", //$NON-NLS-1$
				Messages.TransformationProjectStatisiticsSource_LabelRules,
				Integer.toString(getRulesCount(bundleSymbolicName)),
				TransformationImageUtils.getImage("icons/full/obj16/rule.gif"), null)); //$NON-NLS-1$

		properties.add(new StatisticsProperty("Service", //$NON-NLS-1$
				Messages.TransformationProjectStatisiticsSource_LabelServices,
				Integer.toString(getServicesCount(bundleSymbolicName)),
				TransformationImageUtils.getImage("icons/full/obj16/service.gif"), null)); //$NON-NLS-1$

		return properties;
	}

	/**
	 * Returns the number shown in the Rule row for the given bundle.
	 */
	protected abstract int getRulesCount(final String bundleSymbolicName);

	protected abstract int getServicesCount(final String bundleSymbolicName);

	/**
	 * Maps the selected element to the bundle name that both count hooks receive.
	 */
	protected abstract String getBundleSymbolicName(Object element);
}
