package com.mia.studio.generation.ui.jface.internal.view.tracestree;

import com.mia.studio.common.core.util.IRegistration;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * <p>
 * Handle the selection change events fired by TracesTreeView.
 * </p>
 * 
 */
public interface ITracesSelectionManager {

	/**
	 * Single shared manager: every TracesTreeView instance forwards its viewer selection events
	 * here, so listeners registered once keep receiving events after the view is closed and
	 * reopened.
	 */
	public final static ITracesSelectionManager INSTANCE = new TracesSelectionManager();

	/**
	 * Notify all the listener that a selection has change in the current TracesTreeView
	 * 
	 * @param event
	 *            : SelectionChangedEvent representing the selection
	 */
	public void notifyChange(final SelectionChangedEvent event);

	/**
	 * Add a new listener to the selection manager of the TracesTreeView
	 * 
	 * @param listener
	 *            : ISelectionChangedListener to add to current TracesTreeVIew
	 * @return : an IRegistration interface to unregister the listener to the TracesTreeVIew selection manager.
	 */
	public IRegistration addListener(final ISelectionChangedListener listener);
}
