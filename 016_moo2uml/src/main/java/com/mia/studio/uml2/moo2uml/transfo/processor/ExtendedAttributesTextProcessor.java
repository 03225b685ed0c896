package com.mia.studio.uml2.moo2uml.transfo.processor;

import com.mia.studio.uml2.moo2uml.transfo.context.ProcessingContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * ExtendedAttributesTextProcessor. 
 * Traitement des propriétés étendues.
 * <ul>
 * <li>Name-Value pairs with Data Type,Name=Value,
 * <li>Selected Options,Name=Option Value,
 * <li>Selection Lists,Name(Option Value 1*Option Value 2),
 * <li>Selection List,Name=Option Value,
 * <li>Memo,Name="text value",
 * <li>Diagram,Name=LOG30020,
 * <li>Working Environment Diagram,Name=*Working study*,
 * <li>Multi-Selection Dialogs,Name=Option Value Option Value,
 * <li>Color,Name=1,
 * <li>Drop Down,Name=Hidden,
 * <li>Text,Name=TextValue,
 * <li>Text Radio Button,Name=TextValue,
 * <li>Pen Widths,Name=2,
 * <li>Arrow Types,Name=01,
 * <li>Icon,Name=LOG02467,
 * <li>Decimal,Name=0,
 * <li>Line Styles,Name=3,
 * <li>Name,Name=Name of Object,
 * <li>New Name=Name to replace Name
 * </ul>
 */
public class ExtendedAttributesTextProcessor {
	
	public void processExtendedAttributesText(Element umlElement, Stereotype umlStereotype, String attributesText, ProcessingContext context) {
		
		// A run of CR and LF characters counts as one separator, so CRLF and blank lines add no
		// empty entries; leading newlines still give one empty first line, which then fails the
		// pattern and is logged.
		String[] lines = attributesText.split("[\r\n]+");
		for(String l : lines) {
			processExtendedAttributeText(umlElement, umlStereotype, l, context);
		}
		
	}
	
	/**
	 * Traite une ligne de description d'un groupe d'attributs étendus typé CSV,
	 * Critère de reconnaissance :
	 * expression régulière ~ (.*),([^,]*),[^,]*=(.*) (2eme groupe = property name)
	 * qui sépare les paramètres en :
	 * <ul>
	 * <li>datatype
	 * <li>name
	 * <li>value
	 * </ul>
	 * 
	 * @param umlElement
	 * @param umlStereotype
	 * @param attributeText
	 * @param context
	 */
	private void processExtendedAttributeText(Element umlElement, Stereotype umlStereotype, String attributeText, ProcessingContext context) {
		
		// Group 1 is greedy, so with "a,b,c,Name=v" the data type is "a,b" and the name is "c";
		// the value group may hold commas and '='.
		String regex = "(.*),([^,]*),[^,]*=(.*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(attributeText);
		if(matcher.matches()) { 
			String dataType = matcher.group(1);
			String propertyName = matcher.group(2);
			String value = matcher.group(3);

			// The value is applied when the stereotype declares the property or inherits it; an
			// unknown name builds a message that is never logged.
			if(umlStereotype.getFeature(propertyName) != null || umlStereotype.getInheritedMember(propertyName) != null) {
				// Trouvée comme attribut ou héritée
				umlElement.setValue(umlStereotype, propertyName, value);
			} else {
				// Not Found
				StringBuilder sb = new StringBuilder();
				sb.append("Unresolved extended attribute [");
				sb.append(propertyName).append("] for stereotype [");
				sb.append(umlStereotype.getName()).append("] on [");
				sb.append(umlElement).append("].");
			}
			
		} else {
			// Lines that don't match, blank ones included, are logged and skipped without stopping
			// the remaining lines.
			StringBuilder sb = new StringBuilder();
			sb.append("Unsupported extended attribute declaration for stereotype [");
			sb.append(umlStereotype.getName()).append("] on [");
			sb.append(umlElement).append("].");
			context.log(sb.toString());
		}
	}
	
}
