package com.mia.studio.common.ui.jface.internal.navigator.util;

import com.mia.studio.common.ui.jface.internal.navigator.model.Node;

/**
 * Defines a callback implemented by classes that need to process
 * one or more nodes in a tree. 
 *
 */
public interface NodeHandler {
	/**
	 * Called once for each node handed to it; there is no return value, so a handler cannot stop
	 * the processing early.
	 */
	void process(Node node);
}
