package com.mia.common;

import java.beans.PropertyChangeListener;

/**
 * An engine element whose changes can be listened to, and which can be removed from its owner.
 * Its listeners receive property changes such as "lastError".
 */
public interface Manageable {

	/**
	 * Adds a listener for every property change of this element.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a listener added with {@link #addPropertyChangeListener(PropertyChangeListener)};
	 * removing a listener that was not added does nothing.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @return whether this element has been removed from its owner
	 */
	boolean isRemoved();
}
