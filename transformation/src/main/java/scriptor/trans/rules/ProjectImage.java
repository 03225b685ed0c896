package scriptor.trans.rules;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import scriptor.trans.Scriptor;

/**
 * What a project file (".prj") of a stand-alone project lists: its attributes and its elements,
 * each of a type ("Scenario", "Rule Set", "Service Set"...) and at a path relative to the file.
 * 
 * <pre>
 * &lt;project name="..."&gt;
 *   &lt;element type="Rule Set" path="rules/copy.rst"/&gt;
 * &lt;/project&gt;
 * </pre>
 */
public class ProjectImage {

	/**
	 * An element listed by a project file.
	 */
	public static class Element {

		private final String fType;

		private final String fNameOfPath;

		private final File fFile;

		Element(final String type, final String nameOfPath, final File file) {
			fType = type;
			fNameOfPath = nameOfPath;
			fFile = file;
		}

		public String getType() {
			return fType;
		}

		/** The path as the project file gives it. */
		public String getNameOfPath() {
			return fNameOfPath;
		}

		/** The element's file, which may not exist. */
		public File getFile() {
			return fFile;
		}
	}

	private final Document fDocument;

	private final List<Element> fElements = new ArrayList<Element>();

	/**
	 * Reads a project file; an element whose file is missing is reported on the engine's console.
	 * 
	 * @throws IOException
	 *             when the file cannot be read or is not a project file
	 */
	public ProjectImage(final Scriptor scriptor, final File projectFile) throws IOException {
		try {
			// Parsed with the factory defaults.
			fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(projectFile);
		} catch (IOException ex) {
			// I/O errors pass unchanged. Parser and configuration errors become an IOException
			// naming the file.
			throw ex;
		} catch (Exception ex) {
			throw new IOException(MessageFormat.format("{0} is not a project file: {1}", projectFile, ex.getMessage()), ex); //$NON-NLS-1$
		}
		// Finds "element" nodes at any depth under the root, in document order.
		NodeList nodes = fDocument.getDocumentElement().getElementsByTagName("element"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Element node = (org.w3c.dom.Element) nodes.item(i);
			String path = node.getAttribute("path"); //$NON-NLS-1$
			// Backslashes become slashes, so a path written with backslashes still resolves where
			// '/' is the separator.
			File file = new File(path.replace('\\', '/'));
			if (!file.isAbsolute()) {
				// A relative path resolves against the folder of the project file:
				// "rules/copy.rst" in /p/a.prj gives /p/rules/copy.rst.
				file = new File(projectFile.getAbsoluteFile().getParentFile(), path.replace('\\', '/'));
			}
			// A missing file is only reported; the element is still listed.
			if (!file.isFile()) {
				scriptor.getProjectManager().getConsole().write(MessageFormat.format("{0}: no file {1}\n", projectFile.getName(), path)); //$NON-NLS-1$
			}
			// A missing "type" attribute gives the empty string, as DOM getAttribute does.
			fElements.add(new Element(node.getAttribute("type"), path, file)); //$NON-NLS-1$
		}
	}

	/** An attribute of the project, or null. */
	public String getAttribute(final String name) {
		String value = fDocument.getDocumentElement().getAttribute(name);
		// An absent attribute and an empty one both give null.
		return value.length() == 0 ? null : value;
	}

	public List<Element> getElements() {
		return Collections.unmodifiableList(fElements);
	}
}
