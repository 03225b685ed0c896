package com.mia.studio.uml2.moo2uml.transfo.objectref;

/**
 * Structure owner avec Id et type de référence (type attendu d'un élément matchant la référence).
 */
public class ObjectRef {
	
	/** ref. */
	protected String ref;
	/** refKind. */
	protected ReferenceKind refKind;
	
	/**
	 * Constructeur.
	 * 
	 * @param ref
	 * @param refKind
	 */
	public ObjectRef(String ref, ReferenceKind refKind) {
		// Both values are stored as given; a null ref or kind is kept as is and passed on to any
		// Reference built from this object.
		this.ref = ref;
		this.refKind = refKind;
	}
	
	/**
	 * Accesseur.
	 * @return la référence nominale.
	 */
	public String getRef() {
		return ref;
	}

	/**
	 * Accesseur.
	 * @return le kind de la référence.
	 */
	public ReferenceKind getRefKind() {
		return refKind;
	}
	
}
