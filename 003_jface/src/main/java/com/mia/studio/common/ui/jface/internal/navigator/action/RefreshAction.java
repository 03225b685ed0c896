/*
 * Navigator action that refreshes the first selected node, for any node type, because canHandle is
 * not narrowed.
 */
package com.mia.studio.common.ui.jface.internal.navigator.action;

import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;

import org.eclipse.jface.resource.ImageDescriptor;

public class RefreshAction extends NodeAction {
	
	public RefreshAction() {
		super();
	}
	
	public RefreshAction(final String text, final ImageDescriptor image) {
		super(text, image);
	}

	public RefreshAction(final String text, final int style) {
		super(text, style);
	}

	public RefreshAction(final String text) {
		super(text);
	}

	@Override
	protected void run(final Node element) {
		RefreshAction.refresh(element);
	}

	/**
	 * The node refreshes its own state before a view refresh is requested for it, so the view
	 * reads updated data, and the element must not be null.
	 */
	public static void refresh(final Node element) {
		element.refresh();
		AutoRefreshManager.requestRefresh(element);
	}
}
