package com.mia.studio.common.ui.jface.internal.swt;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A composite with a grid layout to show only one of its children
 * 
 */
public class SimpleContainer extends Composite {

	private Control fCurrentControl = null;

	private GridLayout fLayout;

	public SimpleContainer(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0)
				.applyTo(this);
	}

	/**
	 * Only the first layout is accepted, and it must be a GridLayout; the constructor sets it, so
	 * later calls are ignored.
	 */
	@Override
	public void setLayout(Layout layout) {
		if (fLayout == null) {
			super.setLayout(layout);
			fLayout = (GridLayout) layout;
		}
	}

	/**
	 * Shows client and hides every other child. A disposed client, or one whose parent is not this
	 * container, is ignored and the current client is kept.
	 */
	public void setClient(Control client) {
		if (client.isDisposed() || client.getParent() != this)
			return;

		fCurrentControl = client;

		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		client.setVisible(true);
		// The client is made visible, the siblings are hidden and excluded, then the container is laid out.

		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (!child.equals(client) && !child.isDisposed()) {
				child.setVisible(false);
				GridData hiddenData = new GridData(GridData.FILL_BOTH);
				hiddenData.exclude = true;
				child.setLayoutData(hiddenData);
			}

		}
		layout(true);
	}

	public Control getClient() {
		return fCurrentControl;
	}
}
