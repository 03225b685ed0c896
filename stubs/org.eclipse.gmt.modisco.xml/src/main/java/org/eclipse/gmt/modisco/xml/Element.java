/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

import org.eclipse.emf.common.util.EList;

/**
 * An XML element.
 */
public interface Element extends Node {

	/**
	 * The attributes of the element first, then its child elements and text lines in document
	 * order.
	 */
	EList<Node> getChildren();
}
