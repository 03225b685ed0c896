/*
 * Builds UML parameters for an operation from a MOO parameters element. Each child becomes one
 * parameter, which is attached to the operation first and then filled from its own children: name,
 * comment, direction, stereotype and multiplicity. The context records each parameter under its Id
 * and object id, and resolves any object type reference. A plain data type with its default value
 * is applied afterward, and only when no object type reference was found.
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
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

public class ParameterProcessor {

	
	
	/**
	 * Every child element is treated as a parameter, whatever its name, and the parameters are
	 * added in document order.
	 */
	public void processParameters(final Element xmlParametersElement, final Operation umlOperation,
			final ProcessingContext context) {
		
		for (final Element e : MooHelper.getChildrenElements(xmlParametersElement)) {
			processParameter(e, umlOperation, context);
		}
	}
	
	
	private void processParameter(
			final Element xmlParameterElement,
			final Operation umlOperation,
			final ProcessingContext context) {
		
		final Parameter umlParameter = UMLFactory.eINSTANCE.createParameter();
		// The parameter is owned by the operation before any child is read, so it is already in
		// the model when the context registers it or resolves its type reference.
		umlOperation.getOwnedParameters().add(umlParameter);
		
		final String xmlId = MooHelper.getAttributeValue(xmlParameterElement, "Id");
		// The data type and default value are gathered during the loop and applied together after
		// it, because whether they are used depends on whether an object type was seen.
		String dataType = "";
		boolean hasObjectType = false;
		String defaultValue = null;
		
		String eltName;
		String isArray;
		
		for (final Element e : MooHelper.getChildrenElements(xmlParameterElement)) {
			eltName = e.getName();
			
			if ("a:Name".equals(eltName)) {
				UmlHelper.setName(umlParameter, MooHelper.getChildTextAsString(e));
			} 
			else if ("a:Comment".equals(eltName)) {
				UmlHelper.setComment(umlParameter, MooHelper.getChildrenTextAsString(e));
			}
			else if ("a:ObjectID".equals(eltName)) {
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlParameter);
			}
			else if ("a:ParameterType".equals(eltName)) {
				UmlHelper.setDirection(umlParameter, MooHelper.getChildTextAsString(e));
			} 
			else if ("a:Parameter.DataType".equals(eltName)) {
				dataType = MooHelper.getChildTextAsString(e);
			} 
			else if ("a:Stereotype".equals(eltName)) {
				UmlHelper.applyStereotype(umlParameter, MooHelper.getChildTextAsString(e), context);
			}
			else if ("c:ObjectDataType".equals(eltName)) {
				final ObjectRef oRef = MooHelper.getObjectRef(e);
				if (oRef != null) {
					final EReference eReference = UMLPackage.eINSTANCE.getTypedElement_Type();
					final ReferenceResolutionKind resKind = ReferenceResolutionKind.TO_REFERENCE;
					context.processReference(new Reference(umlParameter, eReference, oRef, resKind));
					// Only a non-null object reference counts as an object type, so a
					// c:ObjectDataType element with no reference still lets the plain data type be
					// applied.
					hasObjectType = true;
				}
			} 
			else if ("a:DefaultValue".equals(eltName)) {
				defaultValue = MooHelper.getChildTextAsString(e);
			} 
			else if ("a:Array".equals(eltName) || 
					"a:Parameter.Array".equals(eltName)) {
				isArray = MooHelper.getChildTextAsString(e);
				// Only the text "1" marks an array, giving multiplicity "*"; any other value, such
				// as "0", gives "1..1".
				UmlHelper.setMultiplicity(umlParameter, "1".equals(isArray) ? "*" : "1..1");
			}
		}
		
		// A primitive data type is only set when no object type is referenced
		if ( !hasObjectType) {
			UmlHelper.setDataType(umlParameter, dataType, defaultValue, context);
		}
	}

}
