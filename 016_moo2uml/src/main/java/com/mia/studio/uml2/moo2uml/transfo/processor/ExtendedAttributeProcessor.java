/*
 * Defines stereotype properties from MOO extended attribute items. Only
 * o:ExtendedAttributeTargetItem children of the container are read, and each one that has a name
 * becomes a Property owned by the given Stereotype. The name, comment, data type index, value and
 * ObjectID are first collected from the item's children and then applied together. The property is
 * then registered in the context under the item's Id and ObjectID.
 */
package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * ExtendedAttributeProcessor.
 */
public class ExtendedAttributeProcessor {

	/**
	 * Traite un Element XML contenant des des ExtendedAttributes et tous leurs descendants.
	 * 
	 * @param xmlAttributesElement
	 * @param umlStereotype
	 * @param context
	 */
	public void processExtendedAttributes(Element xmlAttributesElement, Stereotype umlStereotype, ProcessingContext context) {
		
		for(Element e : MooHelper.getChildrenElements(xmlAttributesElement)) {
			String eltName = e.getName();
			if("o:ExtendedAttributeTargetItem".equals(eltName)) {
				processExtendedAttribute(e, umlStereotype, context);
			} else {
				// Non Traité
			}
		}

	}
	
	/**
	 * Traite un extended attribute MOO.
	 * 
	 * @param xmlAttributeElement
	 * @param umlStereotype
	 * @param context
	 */
	private void processExtendedAttribute(Element xmlAttributeElement, Stereotype umlStereotype, ProcessingContext context) {

		String propName = null;
		String comment = null;
		String objectId = null;
		String defaultValue = null;
		// Stays 0 when the item has no DataType child, and that 0 is then passed unchanged to the
		// data type helper.
		int dataTypeIdx = 0;
		
		String xmlId = MooHelper.getAttributeValue(xmlAttributeElement, "Id");
		
		// A repeated child overwrites the earlier value. A DataType text that is not an integer
		// makes Integer.parseInt throw NumberFormatException, which ends this item and the loop
		// over the remaining items.
		for(Element e : MooHelper.getChildrenElements(xmlAttributeElement)) {
			String eltName = e.getName();
			if("a:Name".equals(eltName)) {
				// Name
				propName = MooHelper.getChildTextAsString(e);
			} else if("a:Comment".equals(eltName)) {
				// Comment
				comment = MooHelper.getChildrenTextAsString(e);
			} else if("a:ObjectID".equals(eltName)) {
				// ObjectID
				objectId = MooHelper.getChildTextAsString(e);
			} else if("a:ExtendedAttributeTargetItem.DataType".equals(eltName)) {
				// DataType
				dataTypeIdx = Integer.parseInt(MooHelper.getChildTextAsString(e));
			} else if("a:ExtendedAttributeTargetItem.Value".equals(eltName)) {
				// DefaultValue
				defaultValue = MooHelper.getChildrenExtendedAttributeTextAsString(e);
			} else {
				// Les autres items
			}
		}
		
		// Créer la propriété complétée
		if(propName != null) {
			// Items without a:Name create nothing and are not registered. Comment, value and
			// ObjectID may still be null here when their children were absent.
			Property umlProperty = UMLFactory.eINSTANCE.createProperty();
			umlStereotype.getOwnedAttributes().add(umlProperty);
			UmlHelper.setName(umlProperty, propName);
			UmlHelper.setComment(umlProperty, comment);
			UmlHelper.setDataType(umlProperty, dataTypeIdx, defaultValue, context);
			context.addUmlElement(xmlId, objectId, umlProperty);
		}
		
	}

}
