/*
 * Creates a UML Operation for every child of an operations element, with no check on the child's
 * name, and attaches it to the owning Class or Interface. Each child's elements set the name,
 * comment, abstractness and stereotype, register the operation with the context, and hand
 * parameters to the parameter processor. The return type comes either from an object reference,
 * resolved through the context on a new return parameter, or from a plain type name applied after
 * the loop, together with the return multiplicity.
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
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

public class OperationProcessor {

	
	public void processOperations(Element xmlOperationsElement, Classifier umlClassifier, ProcessingContext context) {
		for(Element e : MooHelper.getChildrenElements(xmlOperationsElement)) {
			processOperation(e, umlClassifier, context);
		}
	}
	
	private void processOperation(Element xmlOperationElement, Classifier umlClassifier, ProcessingContext context) {

		Operation umlOperation = UMLFactory.eINSTANCE.createOperation();
		
		// The check uses the UML metaclasses; a classifier that is neither a Class nor an
		// Interface leaves the operation unattached here.
		if(UMLPackage.eINSTANCE.getClass_().isInstance(umlClassifier)) {
			((org.eclipse.uml2.uml.Class)umlClassifier).getOwnedOperations().add(umlOperation);
		} else if(UMLPackage.eINSTANCE.getInterface().isInstance(umlClassifier)) {
			((Interface)umlClassifier).getOwnedOperations().add(umlOperation);
		}

		
		String xmlId = MooHelper.getAttributeValue(xmlOperationElement, "Id");

		
		// Starts empty, so an operation with neither a:ReturnType nor c:ObjectReturnType passes an
		// empty type name to setDataType.
		String dataType = "";
		
		boolean hasObjectType = false;
		
		// Stays empty when there is no a:Array child.
		String multiplicity = "";
		
		Stereotype umlStereotype = null;
		
		for(Element e : MooHelper.getChildrenElements(xmlOperationElement)) {
			String eltName = e.getName();
			
			if("a:Name".equals(eltName)) {
				UmlHelper.setName(umlOperation, MooHelper.getChildTextAsString(e));
			}
			else if("a:Comment".equals(eltName)) {
				UmlHelper.setComment(umlOperation, MooHelper.getChildrenTextAsString(e));
			} 
			else if("a:ObjectID".equals(eltName)) {
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlOperation);
			}
			else if("a:Operation.Abstract".equals(eltName)) {
				UmlHelper.setAbstract(umlOperation, MooHelper.getChildTextAsString(e));
			}
			// managing ReturnType attribute
			else if("a:ReturnType".equals(eltName)) {
				dataType = MooHelper.getChildTextAsString(e);
			}
			else if("a:Stereotype".equals(eltName)) {
				umlStereotype = UmlHelper.applyStereotype(umlOperation, MooHelper.getChildTextAsString(e), context);
			}
			// ObjectReturnType plays the same role as attribute ReturnType
			// when the return type is a model object
			else if("c:ObjectReturnType".equals(eltName)) {
				
				ObjectRef oRef = MooHelper.getObjectRef(e);
				
				if(oRef != null) {
					// The return parameter is created with no name or type; its type comes through
					// the reference handed to the context.
					Parameter umlParameter = umlOperation.createReturnResult(null, null);
					EReference eReference = UMLPackage.eINSTANCE.getTypedElement_Type();
					ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
					context.processReference(new Reference(umlParameter, eReference, oRef, resKind));
					
					// Set only when a reference was actually found, so a c:ObjectReturnType
					// without one still lets the text return type apply.
					hasObjectType = true;
				}
			}
			else if("a:Array".equals(eltName)) {
				// managing cardinalities for return values
				String isArray = MooHelper.getChildTextAsString(e);
				
				// an array gets an unbounded uml cardinality
				multiplicity = "1".equals(isArray) ? "*" : "1..1";
				
			}
			else if("c:Parameters".equals(eltName)) {
				context.getParameterProcessor().processParameters(e, umlOperation, context);
			}
			else if("a:ExtendedAttributesText".equals(eltName)) {
				if(umlStereotype != null) {
					context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlOperation, umlStereotype, MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
				}
			}			
		}
		
		// managing ReturnType attribute ; to be set only if no object return type has been found
		if(!hasObjectType) {
			// The text type is used only when no object return type was found, so an object
			// reference always takes precedence over a:ReturnType.
			UmlHelper.setDataType(umlOperation, dataType, context);
		}
		
		// managing cardinalities of return values
		
		if(umlOperation.getReturnResult() != null) {
			// Example: a:Array text "1" gives "*", any other text gives "1..1", and no a:Array
			// leaves ""; this runs last because a:Array may come before the return parameter
			// exists.
			UmlHelper.setMultiplicity(umlOperation.getReturnResult(), multiplicity);
		}
	}
}
