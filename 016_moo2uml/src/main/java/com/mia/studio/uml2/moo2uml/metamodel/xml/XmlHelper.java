/*
 * Static helpers over the MoDisco XML model. Every child lookup goes through getChildren, which
 * filters an element's child nodes by node type, and some lookups then filter by name. The
 * single-result variants take the first match or return null. Attributes are child nodes too, so
 * attribute lookups use the same filter. Text children can be joined into one string, where a
 * quote or angle-bracket piece is glued to the pieces around it instead of starting a new line.
 */
package com.mia.studio.uml2.moo2uml.metamodel.xml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmt.modisco.xml.Attribute;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.gmt.modisco.xml.Node;
import org.eclipse.gmt.modisco.xml.Text;

public class XmlHelper {
	
	/**
	 * Keeps document order, and isInstance also accepts subclasses of childType. An element with
	 * no matching children yields an empty list, not null.
	 */
	public static <T extends Node> List<T> getChildren(Element element, Class<T> childType) {
		List<T> elements = new ArrayList<T>();
		for (Node node : element.getChildren()) {		
			if (childType.isInstance(node)) {
				elements.add(childType.cast(node));
			}
		}
		return elements;
	}
	
	public static List<Element> getChildrenElements(Element element) {
		return getChildren(element, Element.class);
	}
	
	/**
	 * The name match is case-sensitive and name must be non-null, since it is the receiver of
	 * equals; a child whose name is null never matches.
	 */
	public static List<Element> getChildrenElements(Element element, String name) {
		List<Element> elements = new ArrayList<Element>();
		List<Element> children = getChildrenElements(element);
		for (Element e : children) {
			if (name.equals(e.getName())) {
				elements.add(e);
			}
		}
		return elements;
	}
	
	public static Element getChildElement(Element element) {
		List<Element> elements = getChildrenElements(element);
		return elements.isEmpty()? null : elements.get(0);
	}
	
	public static Element getChildElement(Element element, String name) {
		List<Element> elements = getChildrenElements(element, name);
		return elements.isEmpty()? null : elements.get(0);
	}
	
	public static List<Text> getChildrenText(Element element) {
		return getChildren(element, Text.class);
	}
	
	public static Text getChildText(Element element) {
		List<Text> texts = getChildren(element, Text.class);
		return texts.isEmpty()? null : texts.get(0);
	}
	
	/**
	 * Reads only the first text child, whose content comes from getName. A missing text child
	 * yields the empty string, whereas getChildText returns null.
	 */
	public static String getChildTextAsString(Element element) {
		Text text = getChildText(element);
		return text == null ? "" : text.getName();
	}
	
	/**
	 * Extract the text contents of all text children of specified element.
	 * 
	 * @param element
	 * @return
	 */
	public static String getChildrenTextAsString(Element element) {
		// Requires at least one text child, because texts.get(0) throws IndexOutOfBoundsException
		// on an element without text.
		StringBuilder sb = new StringBuilder();
		List<Text> texts = getChildrenText(element);
		sb.append(texts.get(0).getName());
		// nextOnSameLine is true just after a quote or angle bracket, and a special piece is
		// itself appended with no separator. For example, the pieces a, ", b, c give a"b, then a
		// line separator, then c.
		boolean nextOnSameLine = false;
		if ("'".equals(texts.get(0).getName()) || 
			"\"".equals(texts.get(0).getName()) ||
			"<".equals(texts.get(0).getName()) ||
			">".equals(texts.get(0).getName())) {
			nextOnSameLine = true;
		}
		for (int i=1; i<texts.size(); i++) {
			String lineContent = texts.get(i).getName();
			// A quote or angle bracket keeps only the piece right after it on the same line.
			if (!("'".equals(lineContent) || 
				"\"".equals(lineContent) ||
				"<".equals(lineContent) ||
				">".equals(lineContent))) {
				if (!nextOnSameLine) {
					sb.append(System.getProperty("line.separator"));
				} 
				nextOnSameLine = false;
			} else {
				nextOnSameLine = true;
			}
			sb.append(lineContent);
		}
		return sb.toString();
	}
	
	/**
	 * Returns the text contents of child ExtendedAttributesText element. 
	 * 
	 * @param element
	 * @return
	 */
	public static String getChildrenExtendedAttributeTextAsString(Element element) {
		// Uses the same gluing rule as getChildrenTextAsString, but a plain piece starts a new
		// line only when it begins with '{'. A plain piece must be non-empty, since its first
		// character is read. For example, the pieces {x, y, {z give {xy, then a line separator,
		// then {z.
		StringBuilder sb = new StringBuilder();
		List<Text> texts = getChildrenText(element);
		sb.append(texts.get(0).getName());
		boolean nextOnSameLine = false;
		if ("'".equals(texts.get(0).getName()) || 
			"\"".equals(texts.get(0).getName()) ||
			"<".equals(texts.get(0).getName()) ||
			">".equals(texts.get(0).getName())) {
			nextOnSameLine = true;
		}
		for (int i=1; i<texts.size(); i++) {
			String lineContent = texts.get(i).getName();
			if (!("'".equals(lineContent) || 
					"\"".equals(lineContent) ||
					"<".equals(lineContent) ||
					">".equals(lineContent))) {
							
					if ('{'==(lineContent.charAt(0))) { //new stereotype application ?
						if (!nextOnSameLine) {
							sb.append(System.getProperty("line.separator"));
						} 
					} //else append to previous line
					nextOnSameLine = false;
				} else {
					nextOnSameLine = true;
				}
			sb.append(lineContent);
		}
		return sb.toString();
	}
	
	public static List<Attribute> getAttributes(Element element) {
		return getChildren(element, Attribute.class);
	}
	
	/**
	 * The first attribute with the given name wins; null is returned if there is none.
	 */
	public static Attribute getAttribute(Element element, String name) {
		for (Attribute att : getAttributes(element)) {
			if (name.equals(att.getName())) {
				return att;
			}
		}
		return null;
	}
	
	public static String getAttributeValue(Element element, String name) {
		Attribute att = getAttribute(element, name);
		// A null result means the attribute is missing.
		return att == null ? null : att.getValue();
	}
	
}
