package com.mia.studio.uml2.moo2uml.transfo.objectref;

/**
 * Système de typage des références.
 * Espace de nom commun entre les objectId des élements de MOO.
 */
public enum ReferenceKind {
	
	/** SHORTCUT. */
	SHORTCUT,
	/** SHORTCUT_TARGET. */
	SHORTCUT_TARGET,
	/** CLASS. */
	CLASS,
	/** INTERFACE. */
	INTERFACE,
	/** OTHER. */
	OTHER
	
}
