package scriptor.trans.common;

import java.util.Collection;

/**
 * An element whose evaluation can be traced: it tells the elements its evaluation may call.
 */
public interface Traceable {

	/**
	 * Typed as unknown elements; callers must test the type of each.
	 */
	Collection<?> getPotentialCalledObjects();
}
