/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

/**
 * The document element, the single content of a loaded XML resource.
 */
public interface Root extends Element {
}
