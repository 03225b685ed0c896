package com.mia.studio.transformation.ui.jface.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A list of SWT listeners that a page notifies of its own events (for instance a change of its
 * input), each listener once, in the order they were added.
 */
public class ListenerSupport {

	private final List<Listener> fListeners = new ArrayList<Listener>();

	public void addListener(Listener listener) {
		// Adding a listener twice keeps one entry, so it is notified once per event.
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Passes the event to every listener; a listener added or removed meanwhile takes effect at
	 * the next event.
	 */
	public void fire(Event event) {
		// The loop goes through a copy, so a listener may add or remove listeners from handleEvent
		// without breaking the loop.
		for (Listener listener : new ArrayList<Listener>(fListeners)) {
			listener.handleEvent(event);
		}
	}
}
