/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

/**
 * An attribute of an element; its name is the qualified attribute name.
 */
public interface Attribute extends Node {

	String getValue();
}
