/*
 * A reusable piece of UI that builds its controls into a parent, optionally with a form toolkit,
 * and then hands back its main control. The default overload passes a null toolkit, so
 * implementations must accept null. EMPTY is a placeholder group that shows a fixed message label.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IWidgetGroup {

	void createContent(Composite parent, FormToolkit toolkit);

	/**
	 * Creates the content with plain controls, without a form toolkit.
	 */
	default void createContent(Composite parent) {
		createContent(parent, null);
	}

	Control getControl();

	/**
	 * One shared instance; each createContent replaces the remembered label, so getControl returns
	 * only the label from the latest call, or null before any call.
	 */
	static final IWidgetGroup EMPTY = new IWidgetGroup() {
		private Label fControl;

		public void createContent(Composite parent, FormToolkit toolkit) {
			Label label;
			if (toolkit == null) {
				label = new Label(parent, SWT.NONE);
			} else {
				label = toolkit.createLabel(parent, ""); //$NON-NLS-1$
			}
			label.setText("No content to display"); //$NON-NLS-1$

			// Grid data is set only under a GridLayout, since SWT expects layout data to match the
			// parent's layout type.
			if (parent.getLayout() instanceof GridLayout) {
				label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}

			fControl = label;
		}

		public Control getControl() {
			return fControl;
		}
	};
}
