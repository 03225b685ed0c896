package com.mia.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator utilities.
 */
public final class Iterators {

	private Iterators() {
	}

	/**
	 * Drains an iterator into a new list, in its order.
	 * 
	 * @param iterator
	 *            the iterator
	 * @return the list of the remaining elements
	 */
	public static <T> List<T> asList(final Iterator<? extends T> iterator) {
		List<T> result = new ArrayList<T>();
		// Consumes the iterator: afterwards hasNext is false. An endless iterator never returns.
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}
}
