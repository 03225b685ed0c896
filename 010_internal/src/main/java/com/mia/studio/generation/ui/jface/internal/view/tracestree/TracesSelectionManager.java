/*
 * Keeps a list of selection listeners and passes each selection change event to every one of them,
 * in the order they were added. Adding a listener returns a handle whose unregister removes that
 * listener again.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree;

import com.mia.studio.common.core.util.IRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * 
 * <p>
 * An implementation of the ITracesSelectionManager interface that
 * manages multiple ISelectionChangedListener.
 * </p>
 * 
 */
public class TracesSelectionManager implements ITracesSelectionManager {

	private class Reg implements IRegistration {
		private final ISelectionChangedListener fListener;

		public Reg(final ISelectionChangedListener listener) {
			fListener = listener;
		}

		@Override
		public void unregister() {
			removeListener(fListener);
		}
	}

	/**
	 * Copy-on-write, so notifyChange loops over a snapshot and a listener may add or remove
	 * listeners during a notification without disturbing it.
	 */
	private final List<ISelectionChangedListener> fListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

	public TracesSelectionManager() {}

	@Override
	public IRegistration addListener(final ISelectionChangedListener listener) {
		// Duplicates are kept: a listener added twice is notified twice, and each unregister
		// removes one occurrence.
		fListeners.add(listener);

		return new Reg(listener);
	}

	public void removeListener(final ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	@Override
	public void notifyChange(final SelectionChangedEvent event) {
		for (final ISelectionChangedListener listener : fListeners) {
			listener.selectionChanged(event);
		}
	}
}
