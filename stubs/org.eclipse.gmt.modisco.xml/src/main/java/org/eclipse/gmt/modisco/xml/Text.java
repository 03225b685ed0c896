/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

/**
 * One non-blank line of character data, trimmed; the text is the node's name.
 */
public interface Text extends Node {
}
