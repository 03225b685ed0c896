/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

import org.eclipse.emf.ecore.EObject;

/**
 * A node of an XML document: an element, an attribute or a piece of text.
 */
public interface Node extends EObject {

	/**
	 * The qualified name of an element or attribute ("a:Name"), or the content of a text node.
	 */
	String getName();
}
