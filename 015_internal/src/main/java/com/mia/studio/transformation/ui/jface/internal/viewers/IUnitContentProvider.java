package com.mia.studio.transformation.ui.jface.internal.viewers;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Trivial extension for adding "synchronized" method in the dedicated wrapping content
 * provider which encapsulates the synchronized refresh() method so that it can be safely
 * used anywhere on that viewer.
 */
public interface IUnitContentProvider extends ITreeContentProvider {
	
	/**
	 * Refreshes the element in the viewer. updateLabels also refreshes labels of elements already
	 * shown.
	 */
	void refresh(Object element, boolean updateLabels);
	
}
