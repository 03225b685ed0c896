package com.mia.studio.uml2.moo2uml.transfo.context;

/**
 * Indique le sens de la resolution de réference.
 */
public enum ReferenceResolutionKind {
	
	/** TO_REFERENCE. */
	TO_REFERENCE,
	/** FROM_REFERENCE. */
	FROM_REFERENCE;

}
