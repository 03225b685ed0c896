/*
 * Turns each o:Generalization child of a generalizations element into a UML Generalization.
 * processGeneralizations filters the children by name and passes each match to
 * processGeneralization, which creates the Generalization and fills it from that element's
 * children. The new object is not added to umlParentPackage here. Instead it is tied into the
 * model through the context, which records it under its ids and receives its general and specific
 * ends as Reference objects.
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
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

public class GeneralizationProcessor {

	
	public void processGeneralizations(Element xmlGeneralizationsElement, Package umlParentPackage, ProcessingContext context) {

		// Children with any other name are skipped, so an empty element produces no
		// generalization.
		for(Element e : MooHelper.getChildrenElements(xmlGeneralizationsElement)) {
			String eltName = e.getName();
			
			if("o:Generalization".equals(eltName)) {
				processGeneralization(e, umlParentPackage, context);
			}
		}
	}


	private void processGeneralization(Element xmlGeneralizationElement, Package umlParentPackage, ProcessingContext context) {
	
		
		Generalization umlGeneralization = UMLFactory.eINSTANCE.createGeneralization();
		// The Id attribute is read before the loop so the a:ObjectID branch can register both keys
		// whatever the order of the children.
		String xmlId = MooHelper.getAttributeValue(xmlGeneralizationElement, "Id");
		
		for(Element e : MooHelper.getChildrenElements(xmlGeneralizationElement)) {
			String eltName = e.getName();
			
			if("a:Comment".equals(eltName)) {
				UmlHelper.setComment(umlGeneralization, MooHelper.getChildrenTextAsString(e));
			} else if("a:ObjectID".equals(eltName)) {
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlGeneralization);
			} else if("c:Object1".equals(eltName)) {
				ObjectRef oRef = MooHelper.getObjectRef(e);
				EReference eReference = UMLPackage.eINSTANCE.getGeneralization_General();
				ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
				context.processReference(new Reference(umlGeneralization, eReference, oRef, resKind));
			} else if("c:Object2".equals(eltName)) {
				ObjectRef oRef = MooHelper.getObjectRef(e);
				EReference eReference = UMLPackage.eINSTANCE.getGeneralization_Specific();
				ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
				context.processReference(new Reference(umlGeneralization, eReference, oRef, resKind));
			}
		}
	}
}
