package com.mia.studio.uml2.moo2uml.transfo.context;

import com.mia.studio.uml2.moo2uml.transfo.objectref.ObjectRef;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ReferenceKind;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.uml2.uml.Element;

/**
 * Structure de reference pour calcul différé.
 */
public class Reference {

	/** element. */
	private Element element;
	/** EReference. */
	private EReference eReference;
	/** ReferenceResolutionKind. */
	private ReferenceResolutionKind resKind;
	/** ref. */
	protected String ref;
	/** refKind. */
	protected ReferenceKind refKind;
	
	/**
	 * Constructeur.
	 * 
	 * @param element
	 * @param eReference
	 * @param objectRef
	 * @param resKind
	 */
	public Reference(Element element, EReference eReference, ObjectRef objectRef, ReferenceResolutionKind resKind) {
		this.element = element;
		this.eReference = eReference;
		this.resKind = resKind;
		// The name and kind are copied out of the ObjectRef here, so later setRef or setRefKind
		// calls change only this Reference and never the ObjectRef it came from.
		this.ref = objectRef.getRef();
		this.refKind = objectRef.getRefKind();
	}
	
	/**
	 * Accesseur.
	 * @return l'element
	 */
	public Element getElement() {
		return element;
	}
	
	/**
	 * Accesseur.
	 * @return l'EReference
	 */
	public EReference getEReference() {
		return eReference;
	}
	/**
	 * Accesseur.
	 * @return le ResolutionKind
	 */
	public ReferenceResolutionKind getResKind() {
		return resKind;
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
	
	/**
	 * Mutable, unlike the element, EReference and resolution kind, so the nominal reference can be
	 * rewritten after construction while the element and feature stay fixed.
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setRefKind(ReferenceKind refKind) {
		this.refKind = refKind;
	}
}
