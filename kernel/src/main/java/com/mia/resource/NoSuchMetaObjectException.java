package com.mia.resource;

/**
 * Thrown when a metamodel has no meta-class of the requested name.
 */
public class NoSuchMetaObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param metaObjectName the name that was looked for
	 * @param metamodelName the metamodel it was looked for in
	 */
	public NoSuchMetaObjectException(final String metaObjectName, final String metamodelName) {
		// For example: No meta-object "Foo" in metamodel UML.
		super("No meta-object \"" + metaObjectName + "\" in metamodel " + metamodelName); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
