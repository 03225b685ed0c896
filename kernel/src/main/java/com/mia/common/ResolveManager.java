package com.mia.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches the changes that the resolution of elements makes. A listener is registered under a
 * key, which is either an element (it then hears the changes of that element), an element kind
 * such as "Macro" (the changes of every {@link Resolvable} of that kind) or a property name such
 * as "lastError" (the changes of that property on any element).
 */
public class ResolveManager {

	/**
	 * Access to the map is synchronized on the map itself. Listener lists are copy-on-write, so
	 * notify can iterate a list outside the lock.
	 */
	private final Map<Object, List<PropertyChangeListener>> fListeners = new LinkedHashMap<Object, List<PropertyChangeListener>>();

	/**
	 * Registers a listener under a key.
	 * 
	 * @param key
	 *            an element, an element kind or a property name
	 * @param listener
	 *            the listener
	 */
	public void addPropertyChangeListener(final Object key, final PropertyChangeListener listener) {
		synchronized (fListeners) {
			List<PropertyChangeListener> listeners = fListeners.get(key);
			if (listeners == null) {
				listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
				fListeners.put(key, listeners);
			}
			// Adding a listener twice under one key stores it twice, yet firePropertyChange still
			// calls it only once per event.
			listeners.add(listener);
		}
	}

	/**
	 * Unregisters a listener from a key; nothing happens if it was not registered there.
	 * 
	 * @param key
	 *            the key it was registered under
	 * @param listener
	 *            the listener
	 */
	public void removePropertyChangeListener(final Object key, final PropertyChangeListener listener) {
		synchronized (fListeners) {
			List<PropertyChangeListener> listeners = fListeners.get(key);
			if (listeners != null) {
				listeners.remove(listener);
				if (listeners.isEmpty()) {
					// An emptied list is dropped, so the keys of removed elements do not stay in
					// the map.
					fListeners.remove(key);
				}
			}
		}
	}

	/**
	 * Sends a change to the listeners of its source, of its source's kind and of its property. A
	 * listener registered under several of these keys hears the change once.
	 * 
	 * @param event
	 *            the change
	 */
	public void firePropertyChange(final PropertyChangeEvent event) {
		// Listeners are compared by identity, so two distinct listeners that are equal both hear
		// the event. A listener under several keys hears it once.
		Set<PropertyChangeListener> notified = Collections.newSetFromMap(new IdentityHashMap<PropertyChangeListener, Boolean>());
		Object source = event.getSource();
		// Listeners are called in this order: those of the source, then those of its kind, then
		// those of the property.
		notify(source, event, notified);
		if (source instanceof Resolvable) {
			notify(((Resolvable) source).getKind(), event, notified);
		}
		notify(event.getPropertyName(), event, notified);
	}

	private void notify(final Object key, final PropertyChangeEvent event, final Set<PropertyChangeListener> notified) {
		List<PropertyChangeListener> listeners;
		synchronized (fListeners) {
			// A null key, such as an event with no property name, reaches no listener. Listeners
			// are called after the lock is released, so they may add or remove listeners while
			// handling the event.
			listeners = key == null ? null : fListeners.get(key);
		}
		if (listeners != null) {
			for (PropertyChangeListener listener : listeners) {
				if (notified.add(listener)) {
					listener.propertyChange(event);
				}
			}
		}
	}
}
