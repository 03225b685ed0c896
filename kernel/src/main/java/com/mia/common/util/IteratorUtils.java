package com.mia.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator utilities.
 */
public final class IteratorUtils {

	private IteratorUtils() {
	}

	/**
	 * Drains an iterator into a new list, in its order.
	 * 
	 * @param iterator
	 *            the iterator, null giving an empty list
	 * @return the list of the remaining elements
	 */
	public static <T> List<T> toList(final Iterator<? extends T> iterator) {
		// Each call makes a new list, so the caller may change it.
		List<T> result = new ArrayList<T>();
		if (iterator != null) {
			while (iterator.hasNext()) {
				result.add(iterator.next());
			}
		}
		return result;
	}

	/**
	 * Drains an iterator into a new array, in its order.
	 * 
	 * @param iterator
	 *            the iterator, null giving an empty array
	 * @return the array of the remaining elements
	 */
	public static Object[] toArray(final Iterator<?> iterator) {
		// The result is always an Object[], whatever the element type.
		return toList(iterator).toArray();
	}
}
