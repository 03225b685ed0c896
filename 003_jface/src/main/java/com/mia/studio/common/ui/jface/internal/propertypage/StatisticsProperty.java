/*
 * Holds one statistics row in final fields; the constructor stores each argument as given and the
 * getters return them unchanged.
 */
package com.mia.studio.common.ui.jface.internal.propertypage;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class StatisticsProperty implements IStatisticsProperty {

	private final String fId;

	private final String fLabel;

	private final String fValue;

	private final Image fImage;

	private final List<IStatisticsProperty> subProperties;

	public StatisticsProperty(String fId, String fLabel, String fValue,
			Image fImage, List<IStatisticsProperty> subProperties) {
		super();
		this.fId = fId;
		this.fLabel = fLabel;
		this.fValue = fValue;
		this.fImage = fImage;
		this.subProperties = subProperties;
	}

	public String getId() {
		return fId;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getValue() {
		return fValue;
	}

	public Image getImage() {
		return fImage;
	}

	public List<IStatisticsProperty> getSubProperties() {
		return subProperties;
	}

	/**
	 * A row counts as a root whenever it was built with a non-null child list, even an empty one,
	 * while null marks a leaf; the name column uses this to pick a bold font.
	 */
	public boolean isRootProperty() {
		if (subProperties != null) {
			return true;
		}
		return false;
	}

}
