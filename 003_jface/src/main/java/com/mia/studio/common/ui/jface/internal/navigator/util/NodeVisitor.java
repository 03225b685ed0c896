package com.mia.studio.common.ui.jface.internal.navigator.util;

import com.mia.studio.common.ui.jface.internal.navigator.model.Node;

/**
 * Callback interface defining a handler for node traversal.
 * 
 * Implementers should return <tt>true</tt> when the algorithm should
 * continue, or <tt>false</tt> to prematurely cancel further processing 
 */
public interface NodeVisitor {
	/**
	 * Returning false asks the traversal to stop, and no further nodes should be visited after
	 * that.
	 */
	boolean visit(Node node);

}
