package com.mia.common;

import java.util.Collection;

/**
 * An element that holds resolvable elements, such as a package holding its scripts; the
 * resolution error view shows them as its children.
 */
public interface IResolvableContainer {

	/**
	 * @return the contained elements, or null when there are none
	 */
	Collection<?> getContainedElements();
}
