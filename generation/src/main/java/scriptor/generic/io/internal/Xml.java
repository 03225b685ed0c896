package scriptor.generic.io.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The XML plumbing shared by the readers and writers of packages, profiles and traces.
 */
public final class Xml {

	private Xml() {
	}

	/**
	 * @return the root element of the document read from the stream.
	 */
	public static Element read(final InputStream input) throws IOException {
		try {
			// A plain default parser is used, without namespace awareness, and the stream is not
			// closed here.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			// Parser set-up and parse errors become IOException, keeping the cause, so callers
			// handle a single exception type.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return a new document whose root element has that name.
	 */
	public static Element newRoot(final String name) throws IOException {
		try {
			// Each root gets its own document; elements made by add belong to that document.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(name);
			document.appendChild(root);
			return root;
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the document of the element, indented, in UTF-8.
	 */
	public static void write(final Element root, final OutputStream output) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			// The whole owner document is written, not only the element passed, and the stream is
			// flushed but left open.
			transformer.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(output));
			output.flush();
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Adds a child element, with a text content when <code>text</code> is not <code>null</code>.
	 */
	public static Element add(final Element parent, final String name, final String text) {
		// The child is created by the parent's own document, because DOM refuses nodes from
		// another document.
		Element child = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			child.setTextContent(text);
		}
		parent.appendChild(child);
		return child;
	}

	/**
	 * Sets an attribute unless the value is <code>null</code>.
	 */
	public static void set(final Element element, final String name, final String value) {
		// Skipping null values means get reads them back as absent (null), not as an empty string.
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	/**
	 * @return the attribute's value, or <code>null</code> when it is absent.
	 */
	public static String get(final Element element, final String name) {
		// hasAttribute is checked first because getAttribute returns an empty string for a missing
		// attribute.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * @return the direct children of that name.
	 */
	public static List<Element> children(final Element parent, final String name) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are returned, in document order; deeper descendants of that name
		// are ignored.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * @return the text of the first child of that name, or <code>null</code>.
	 */
	public static String text(final Element parent, final String name) {
		List<Element> found = children(parent, name);
		// Only the first match counts; an element with no text gives an empty string, not null.
		return found.isEmpty() ? null : found.get(0).getTextContent();
	}
}
