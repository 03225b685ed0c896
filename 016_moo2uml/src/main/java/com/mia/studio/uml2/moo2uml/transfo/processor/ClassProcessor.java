/*
 * Builds UML classes from a MOO classes container. Each o:Class child becomes a UML Class placed
 * in the given package, o:Shortcut children go to the context's shortcut processor, and any other
 * child is skipped. For each class, its child elements set the name, comment, abstract flag and
 * stereotype, and register the class in the context under its Id and ObjectID. Attribute and
 * operation containers are handed to the context's processors with the new class as owner, and
 * extended attribute text is applied only after a stereotype has been seen among earlier children.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * ClassProcessor.
 */
public class ClassProcessor {

	/**
	 * Traite un Element XML contenant des classes et tous leurs descendants.
	 * 
	 * @param xmlClassesElement
	 * @param umlParentPackage
	 * @param context
	 */
	public void processClasses(Element xmlClassesElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		for(Element e : MooHelper.getChildrenElements(xmlClassesElement)) {
			String eltName = e.getName();
			if("o:Class".equals(eltName)) {
				processClass(e, umlParentPackage, context);
			} else if("o:Shortcut".equals(eltName)) {
				context.getShortcutProcessor().processShortcut(e, context);
			}
		}

	}
	
	/**
	 * Traite une class MOO.
	 * 
	 * @param xmlClassElement
	 * @param umlParentPackage
	 * @param context
  	 */
	private void processClass(Element xmlClassElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		org.eclipse.uml2.uml.Class umlClass = UMLFactory.eINSTANCE.createClass();
		// The class is attached to its package before any child is read, so attributes, operations
		// and the stereotype are added to an element that already has an owner.
		umlClass.setPackage(umlParentPackage);

		// Stereotype 
		Stereotype umlStereotype = null;

		// Extraire l' xmlId de la classe
		String xmlId = MooHelper.getAttributeValue(xmlClassElement, "Id");
		
		// Explorer les descendants pour compléter la classe
		for(Element e : MooHelper.getChildrenElements(xmlClassElement)) {
			String eltName = e.getName();
			// An a:ExtendedAttributesText that comes before a:Stereotype, or sits on a class with
			// no stereotype, falls through to the ignored branch because umlStereotype is still
			// null.
			if("a:Name".equals(eltName)) {
				// name
				UmlHelper.setName(umlClass, MooHelper.getChildTextAsString(e));
			} else if("a:Comment".equals(eltName)) {
				// comment
				UmlHelper.setComment(umlClass, MooHelper.getChildrenTextAsString(e));
			} else if("a:ObjectID".equals(eltName)) {
				// ObjectID
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlClass);
			} else if("a:Classifier.Abstract".equals(eltName)) {
				// abstract
				UmlHelper.setAbstract(umlClass, MooHelper.getChildTextAsString(e));
			} else if("a:Stereotype".equals(eltName)) {
				// Stereotype
				umlStereotype = UmlHelper.applyStereotype(umlClass, MooHelper.getChildTextAsString(e), context);
			} else if("c:Attributes".equals(eltName)) {
				// Attributes
				context.getAttributeProcessor().processAttributes(e, umlClass, context);
			} else if("c:Operations".equals(eltName)) {
				// Operations
				context.getOperationProcessor().processOperations(e, umlClass, context);
			} else if("a:ExtendedAttributesText".equals(eltName) && umlStereotype != null) {
				// Extended Attributes
				context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlClass, umlStereotype, 
						MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
			} else {
				// Non traité
			}
		}
		
	}

}
