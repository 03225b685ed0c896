/*
 * Stand-in for EMF Facet's browser registry, which no registry serves: a small working replacement
 * (own code) with only the members its callers use.
 */
package org.eclipse.emf.facet.util.emf.core;

/**
 * Something that shows models to the user in a browser.
 */
public interface IBrowserOpener {

	/**
	 * @return the name shown to the user for this browser
	 */
	String getBrowserName();
}
