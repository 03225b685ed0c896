package com.mia.itmf.modelmanager.ui.internal.exported.widget;

import com.mia.itmf.modelmanager.ui.internal.widget.ResourceFieldWidget;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates {@link IResourceFieldWidget resource fields}.
 */
public interface IResourceFieldWidgetFactory {

	/** The factory of the workbench */
	IResourceFieldWidgetFactory DEFAULT = new IResourceFieldWidgetFactory() {
		// Each call builds a new field inside parent. Its controls are disposed together with
		// parent.
		@Override
		public IResourceFieldWidget createIResourceFieldWidget(final Composite parent) {
			return new ResourceFieldWidget(parent);
		}
	};

	/**
	 * @param parent the composite the field is created in
	 * @return the new field
	 */
	IResourceFieldWidget createIResourceFieldWidget(Composite parent);
}
