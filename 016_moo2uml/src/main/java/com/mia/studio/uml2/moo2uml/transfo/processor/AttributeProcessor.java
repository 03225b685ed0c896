package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.metamodel.moo.MooHelper;
import com.mia.studio.uml2.moo2uml.metamodel.uml.UmlHelper;
import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * AttributeProcessor.
 */
public class AttributeProcessor {

	/**
	 * Traite un Element XML contenant des attributes et tous leurs descendants.
	 * 
	 * @param xmlAttributesElement
	 * @param umlClassifier
	 * @param context
	 */
	public void processAttributes(Element xmlAttributesElement, Classifier umlClassifier, ProcessingContext context) {

		for(Element e : MooHelper.getChildrenElements(xmlAttributesElement)) {
			processAttribute(e, umlClassifier, context);
		}

	}
	
	/**
	 * Traite un attribute MOO.
	 * 
	 * @param xmlAttributeElement
	 * @param umlClassifier
	 * @param context
	 */
	private void processAttribute(Element xmlAttributeElement, Classifier umlClassifier, ProcessingContext context) {

		// Créer une propriété UML
		Property umlProperty = UMLFactory.eINSTANCE.createProperty();
		// Only Class and Interface owners receive the property; for any other classifier kind the
		// property is created but never attached.
		if(UMLPackage.eINSTANCE.getClass_().isInstance(umlClassifier)) {
			((org.eclipse.uml2.uml.Class)umlClassifier).getOwnedAttributes().add(umlProperty);
		} else if(UMLPackage.eINSTANCE.getInterface().isInstance(umlClassifier)) {
			((Interface)umlClassifier).getOwnedAttributes().add(umlProperty);
		} 

		// Extraire l' xmlId de l'attribute
		String xmlId = MooHelper.getAttributeValue(xmlAttributeElement, "Id");

		// Booléen pour le DataType Objet
		boolean hasObjectType = false;
		
		// DataType
		String dataType = "";
		
		// InitialValue
		String defaultValue = "";
		
		// Stereotype 
		Stereotype umlStereotype = null;
		
		// Explorer les descendants pour compléter l'attribute
		for(Element e : MooHelper.getChildrenElements(xmlAttributeElement)) {
			String eltName = e.getName();
			if("a:Name".equals(eltName)) {
				// Name
				UmlHelper.setName(umlProperty, MooHelper.getChildTextAsString(e));
			} else if("a:Comment".equals(eltName)) {
				// Comment
				UmlHelper.setComment(umlProperty, MooHelper.getChildrenTextAsString(e));
			} else if("a:ObjectID".equals(eltName)) {
				// ObjectID
				context.addUmlElement(xmlId, MooHelper.getChildTextAsString(e), umlProperty);
			} else if("a:DataType".equals(eltName)) {
				// Data Type
				dataType = MooHelper.getChildTextAsString(e);
			} else if("a:Attribute.Visibility".equals(eltName)) {
				// Visibility
				UmlHelper.setVisibility(umlProperty, MooHelper.getChildTextAsString(e));
			} else if("a:Multiplicity".equals(eltName)) {
				// Multiplicity
				UmlHelper.setMultiplicity(umlProperty, MooHelper.getChildTextAsString(e));
			} else if("a:Static".equals(eltName)) {
				// Static
				UmlHelper.setStatic(umlProperty, MooHelper.getChildTextAsString(e));
			} else if("a:DefaultValue".equals(eltName)) {
				// DefaultValue
				defaultValue = MooHelper.getChildrenTextAsString(e);
			} else if("a:InitialValue".equals(eltName)) {
				// InitialValue
				defaultValue = MooHelper.getChildrenTextAsString(e);
			} else if("a:Stereotype".equals(eltName)) {
				// Stereotype
				umlStereotype = UmlHelper.applyStereotype(umlProperty, MooHelper.getChildTextAsString(e), context);
			} else if("a:ExtendedAttributesText".equals(eltName) && umlStereotype != null) {
				// Extended Attributes
				context.getExtendedAttributesTextProcessor().processExtendedAttributesText(umlProperty, umlStereotype, 
						MooHelper.getChildrenExtendedAttributeTextAsString(e), context);
			} else {
				// Non traité
			}
		}
		
		// Régler le dataType
		if(!hasObjectType) {
			// Pas d'objet, régler le type par défaut
			UmlHelper.setDataType(umlProperty, dataType, defaultValue, context);
		}
		
	}

}
