/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.gmt.modisco.xml.impl.XmlNodes;

/**
 * The XML document model, built at class initialisation and registered under {@link #NS_URI}.
 */
public final class XmlPackage {

	public static final String NS_URI = "http://www.eclipse.org/gmt/modisco/xml/standin";

	/**
	 * Typed as plain EPackage here; a generated EMF package types eINSTANCE as its own interface.
	 */
	public static final EPackage eINSTANCE;
	/**
	 * Here these constants are the EClass and feature objects; generated EMF code gives same-named
	 * constants int IDs and keeps the objects in its Literals interface.
	 */
	public static final EClass NODE;
	public static final EClass ELEMENT;
	public static final EClass ROOT;
	public static final EClass ATTRIBUTE;
	public static final EClass TEXT;
	public static final EAttribute NODE__NAME;
	public static final EAttribute ATTRIBUTE__VALUE;
	public static final EReference ELEMENT__CHILDREN;

	static {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		eINSTANCE = f.createEPackage();
		eINSTANCE.setName("xml");
		eINSTANCE.setNsPrefix("xml");
		eINSTANCE.setNsURI(NS_URI);

		NODE = eClass("Node", null);
		NODE.setAbstract(true);
		ELEMENT = eClass("Element", NODE);
		ROOT = eClass("Root", ELEMENT);
		ATTRIBUTE = eClass("Attribute", NODE);
		TEXT = eClass("Text", NODE);

		NODE__NAME = eString(NODE, "name");
		ATTRIBUTE__VALUE = eString(ATTRIBUTE, "value");
		ELEMENT__CHILDREN = f.createEReference();
		ELEMENT__CHILDREN.setName("children");
		ELEMENT__CHILDREN.setEType(NODE);
		ELEMENT__CHILDREN.setContainment(true);
		ELEMENT__CHILDREN.setUpperBound(-1);
		ELEMENT.getEStructuralFeatures().add(ELEMENT__CHILDREN);

		eINSTANCE.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				return XmlNodes.create(eClass);
			}
		});
		EPackage.Registry.INSTANCE.put(NS_URI, eINSTANCE);
	}

	private XmlPackage() {
	}

	private static EClass eClass(String name, EClass superType) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		if (superType != null) {
			eClass.getESuperTypes().add(superType);
		}
		eINSTANCE.getEClassifiers().add(eClass);
		return eClass;
	}

	private static EAttribute eString(EClass owner, String name) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}
}
