package scriptor.generic.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import scriptor.generic.io.internal.Xml;

/**
 * The image of a project file (.prj) of a generation project made outside the workbench: its
 * attributes (such as "metaModel") and its elements, the files it lists with their type
 * ("package", "profile"...). The file is XML:
 * <code>&lt;project metaModel="uml2"&gt;&lt;package file="pkg/java.pkg"/&gt;&lt;profile file="java.prf"/&gt;&lt;/project&gt;</code>,
 * the element name being the type, the file path relative to the project file's folder.
 */
public class ProjectImage {

	/**
	 * A file listed by the project file.
	 */
	public static class Element {

		private final File file;

		private final String type;

		Element(final File file, final String type) {
			this.file = file;
			this.type = type;
		}

		public File getFile() {
			return file;
		}

		/**
		 * @return the type of the element, for instance "package" or "profile".
		 */
		public String getType() {
			return type;
		}
	}

	private final org.w3c.dom.Element root;

	private final List<Element> elements = new ArrayList<Element>();

	/**
	 * Reads a project file.
	 * @throws IOException when the file cannot be read or is no XML.
	 */
	public ProjectImage(final File projectFile) throws IOException {
		// The stream is closed as soon as the document is parsed; only the DOM tree is kept
		// afterwards.
		try (InputStream in = new FileInputStream(projectFile)) {
			root = Xml.read(in);
		}
		// Only the direct children of the root are read. Text, comments and elements without a
		// "file" attribute are skipped.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof org.w3c.dom.Element) {
				String path = Xml.get((org.w3c.dom.Element) node, "file"); //$NON-NLS-1$
				if (path != null) {
					// The path is resolved against the folder of the absolute project file, so a
					// bare file name still has a parent. For example, "pkg/java.pkg" listed in
					// /w/p/x.prj gives /w/p/pkg/java.pkg, and the element name becomes the type.
					elements.add(new Element(new File(projectFile.getAbsoluteFile().getParentFile(), path), node.getNodeName()));
				}
			}
		}
	}

	/**
	 * @return the value of an attribute of the project, <code>null</code> when it is absent.
	 */
	public String getAttribute(final String name) {
		return Xml.get(root, name);
	}

	/**
	 * @return the files listed, in file order.
	 */
	public List<Element> getElements() {
		// The list held by the image is returned, not a copy.
		return elements;
	}
}
