/*
 * Stand-in for the modisco XML model, which no registry serves: a small working replacement
 * (own code) with only the members that com.mia.studio.uml2.moo2uml calls.
 */
package org.eclipse.gmt.modisco.xml.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.gmt.modisco.xml.Element;
import org.eclipse.gmt.modisco.xml.Node;
import org.eclipse.gmt.modisco.xml.XmlPackage;
import org.eclipse.gmt.modisco.xml.impl.XmlNodes;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads an XML file with the JDK's SAX parser: the document element becomes the {@code Root}
 * content, each element an {@code Element} named by its qualified name, its attributes
 * (namespace declarations included) come first among its children as {@code Attribute} nodes,
 * and its character data follows as one {@code Text} node per non-blank line, trimmed.
 * Saving is not supported.
 */
public class GenericXMLResourceImpl extends ResourceImpl {

	public GenericXMLResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new Handler());
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOWrappedException(e);
		}
	}

	private class Handler extends DefaultHandler {

		private final Deque<Element> open = new ArrayDeque<Element>();
		private final StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			flushText();
			Element element = (Element) node(open.isEmpty() ? XmlPackage.ROOT : XmlPackage.ELEMENT, qName);
			if (open.isEmpty()) {
				getContents().add(element);
			} else {
				open.peek().getChildren().add(element);
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = node(XmlPackage.ATTRIBUTE, attributes.getQName(i));
				attribute.eSet(XmlPackage.ATTRIBUTE__VALUE, attributes.getValue(i));
				element.getChildren().add(attribute);
			}
			open.push(element);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			open.pop();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		private void flushText() {
			for (String line : text.toString().split("\n")) {
				String trimmed = line.trim();
				if (!trimmed.isEmpty()) {
					open.peek().getChildren().add(node(XmlPackage.TEXT, trimmed));
				}
			}
			text.setLength(0);
		}

		private Node node(EClass eClass, String name) {
			Node node = XmlNodes.create(eClass);
			node.eSet(XmlPackage.NODE__NAME, name);
			return node;
		}
	}
}
