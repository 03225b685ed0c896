/*
 * Builds UML Interfaces from the o:Interface children of an interfaces element and passes
 * o:Shortcut children to the context's shortcut processor. Each interface is added to the given
 * package first. Its child elements then set the name, comment, abstractness and stereotype,
 * register it with the context, and send attributes and operations to the processors the context
 * supplies.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

public class InterfaceProcessor {

	
	public void processInterfaces(Element xmlInterfacesElement, Package umlParentPackage, ProcessingContext context) {

		for(Element e : MooHelper.getChildrenElements(xmlInterfacesElement)) {
			String eltName = e.getName();
			
			if("o:Interface".equals(eltName)) {
				processInterface(e, umlParentPackage, context);
			} else if("o:Shortcut".equals(eltName)) {
				context.getShortcutProcessor().processShortcut(e, context);
			}
		}
	}


	private void processInterface(Element xmlInterfaceElement, Package umlParentPackage, ProcessingContext context) {
	
		
		Interface umlInterface = UMLFactory.eINSTANCE.createInterface();
		// Ownership is set before any child is read, so the attribute and operation processors
		// receive an interface that already sits in its package.
		umlInterface.setPackage(umlParentPackage);
		String xmlId = MooHelper.getAttributeValue(xmlInterfaceElement, "Id");
		// Holds the stereotype from a:Stereotype so that a later a:ExtendedAttributesText can
		// store its values against it.
		Stereotype umlStereotype = null;
		
		for(Element e : MooHelper.getChildrenElements(xmlInterfaceElement)) {
			String eltName = e.getName();
			
			if("a:Name".equals(eltName)) {
				UmlHelper.setName(umlInterface, MooHelper.getChildTextAsString(e));
			}
			else if("a:Comment".equals(eltName)) {
				UmlHelper.setComment(umlInterface, MooHelper.getChildrenTextAsString(e));
			} 
			else if("a:ObjectID".equals(eltName)) {
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlInterface);
			}
			else if("a:Classifier.Abstract".equals(eltName)) {
				UmlHelper.setAbstract(umlInterface, MooHelper.getChildTextAsString(e));
			}
			else if("a:Stereotype".equals(eltName)) {
				umlStereotype = UmlHelper.applyStereotype(umlInterface, MooHelper.getChildTextAsString(e), context);
			}
			else if("c:Attributes".equals(eltName)) {
				context.getAttributeProcessor().processAttributes(e, umlInterface, context);
			}
			else if("c:Operations".equals(eltName)) {
				context.getOperationProcessor().processOperations(e, umlInterface, context);
			}
			else if("a:ExtendedAttributesText".equals(eltName)) {
				// Extended attribute text is dropped when no stereotype was applied before it in
				// document order, or when applyStereotype returned null.
				if(umlStereotype != null) {
					context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlInterface, umlStereotype, MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
				}
			}
		}
	}
}
