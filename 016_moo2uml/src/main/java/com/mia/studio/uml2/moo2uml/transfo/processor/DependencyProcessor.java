/*
 * Turns MOO dependency containers into UML Dependency elements: each o:Dependency child yields one
 * Dependency added to the given package, and other children are ignored. Name, comment, stereotype
 * and ObjectID registration are applied directly. The two linked objects are not looked up here:
 * each is wrapped, with the dependency and a target feature, in a Reference of kind TO_REFERENCE
 * and passed to the context for resolution. Extended attribute text is used only once an earlier
 * child has applied a stereotype.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;
import com.mia.studio.uml2.moo2uml.transfo.context.Reference;
import com.mia.studio.uml2.moo2uml.transfo.context.ReferenceResolutionKind;
import com.mia.studio.uml2.moo2uml.transfo.objectref.ObjectRef;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * DependencyProcessor.
 */
public class DependencyProcessor {

	/**
	 * Traite un Element XML contenant des dependencies et tous leurs descendants.
	 * 
	 * @param xmlDependenciesElement
	 * @param umlParentPackage
	 * @param context
	 */
	public void processDependencies(Element xmlDependenciesElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		for(Element e : MooHelper.getChildrenElements(xmlDependenciesElement)) {
			String eltName = e.getName();
			if("o:Dependency".equals(eltName)) {
				processDependency(e, umlParentPackage, context);
			} else {
				// Non traité
			}
		}

	}
	
	/**
	 * Traite une depedency MOO.
	 * 
	 * @param xmlDependencyElement
	 * @param umlParentPackage
	 * @param context
	 */
	private void processDependency(Element xmlDependencyElement, org.eclipse.uml2.uml.Package umlParentPackage, ProcessingContext context) {
		
		Dependency umlDependency = UMLFactory.eINSTANCE.createDependency();
		// Adding the dependency to the package first means it is owned even when no child element
		// sets anything on it.
		umlParentPackage.getPackagedElements().add(umlDependency);
		
		// Extraire l' xmlId pour la dependency
		String xmlId = MooHelper.getAttributeValue(xmlDependencyElement, "Id");
		
		// Stereotype 
		Stereotype umlStereotype = null;
		
		// Explorer les descendants
		for(Element e : MooHelper.getChildrenElements(xmlDependencyElement)) {
			String eltName = e.getName();
			if("a:Name".equals(eltName)) {
				// Name
				UmlHelper.setName(umlDependency, MooHelper.getChildTextAsString(e));
			} else if("a:Comment".equals(eltName)) {
				// Comment
				UmlHelper.setComment(umlDependency, MooHelper.getChildrenTextAsString(e));
			} else if("a:ObjectID".equals(eltName)) {
				// ObjectID
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlDependency);
			} else if("a:Stereotype".equals(eltName)) {
				// Stereotype
				umlStereotype = UmlHelper.applyStereotype(umlDependency, MooHelper.getChildTextAsString(e), context);
			} else if("c:Object1".equals(eltName)) {
				// c:Object1 is the supplier end: the ObjectRef read from this child carries the
				// referenced id and its kind, and the Reference records the dependency, the
				// Dependency.supplier feature and that id for the context to resolve.
				ObjectRef oRef = MooHelper.getObjectRef(e);
				EReference eReference = UMLPackage.eINSTANCE.getDependency_Supplier();
				ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
				context.processReference(new Reference(umlDependency, eReference, oRef, resKind));
			} else if("c:Object2".equals(eltName)) {
				// c:Object2 is the client end, built the same way against Dependency.client, so
				// Object2 is the dependent element and Object1 the one depended on.
				ObjectRef oRef = MooHelper.getObjectRef(e);
				EReference eReference = UMLPackage.eINSTANCE.getDependency_Client();
				ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
				context.processReference(new Reference(umlDependency, eReference, oRef, resKind));
			} else if("a:ExtendedAttributesText".equals(eltName) && umlStereotype != null) {
				// Extended Attributes
				context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlDependency, umlStereotype, 
						MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
			} else {
				// Non traité
			}
		}
		
	}

}
