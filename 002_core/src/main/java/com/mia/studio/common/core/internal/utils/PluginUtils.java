package com.mia.studio.common.core.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;
import org.osgi.framework.namespace.BundleNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utilities on the plug-in descriptors of the workspace projects (META-INF/MANIFEST.MF and
 * plugin.xml) and on the dependencies of plug-ins.
 */
public final class PluginUtils {

	/** Manifest path, relative to the project */
	private static final String MANIFEST_PATH = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
	/** plugin.xml path, relative to the project */
	private static final String PLUGIN_XML_PATH = "plugin.xml"; //$NON-NLS-1$

	/**
	 * Element and attribute names of plugin.xml extensions, matched case-sensitively against the
	 * node names as written.
	 */
	private static final String EXTENSION_ELT = "extension"; //$NON-NLS-1$
	private static final String POINT_ATT = "point"; //$NON-NLS-1$

	/** Splits a manifest header on the commas that are not inside quotes */
	private static final String HEADER_SEPARATOR = "\\s*,\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"; //$NON-NLS-1$

	/**
	 * An operation on the manifest of a project, see {@link PluginUtils#modifyManifest(IProject, ManifestOperation)}
	 * and {@link PluginUtils#inspectManifest(IProject, ManifestOperation)}.
	 */
	public interface ManifestOperation {

		/**
		 * @param manifest the manifest of the project, changed in place to modify it
		 * @throws CoreException to abort the operation
		 */
		void run(Manifest manifest) throws CoreException;
	}

	/**
	 * Prevent instantiation
	 */
	private PluginUtils() {
	}

	/**
	 * @param resource a resource
	 * @return true if the resource is the manifest of its project
	 */
	public static boolean isManifest(IResource resource) {
		// The project-relative path is compared as a string, so only "META-INF/MANIFEST.MF" in
		// exactly that case and place matches.
		return resource != null && resource.getType() == IResource.FILE
				&& MANIFEST_PATH.equals(resource.getProjectRelativePath().toString());
	}

	/**
	 * @param resource a resource
	 * @return true if the resource is the plugin.xml of its project
	 */
	public static boolean isPluginXML(IResource resource) {
		return resource != null && resource.getType() == IResource.FILE
				&& PLUGIN_XML_PATH.equals(resource.getProjectRelativePath().toString());
	}

	/**
	 * Runs the operation on the manifest of the project without saving it.
	 * 
	 * @param project the plug-in project
	 * @param operation the operation reading the manifest
	 * @throws CoreException if the project has no manifest, or from the operation
	 * @throws IOException if the manifest cannot be read
	 */
	public static void inspectManifest(IProject project, ManifestOperation operation) throws CoreException, IOException {
		// Nothing is written back, so any change the operation makes to the manifest is lost.
		operation.run(readManifest(getManifestFile(project)));
	}

	/**
	 * Runs the operation on the manifest of the project, then saves the manifest if the operation
	 * changed it.
	 * 
	 * @param project the plug-in project
	 * @param operation the operation changing the manifest
	 * @throws CoreException if the project has no manifest, if it cannot be saved, or from the
	 *             operation
	 * @throws IOException if the manifest cannot be read
	 */
	public static void modifyManifest(IProject project, ManifestOperation operation) throws CoreException, IOException {
		IFile manifestFile = getManifestFile(project);
		Manifest manifest = readManifest(manifestFile);
		// Both snapshots are serialized by the same Manifest writer. A read-only operation
		// therefore yields identical bytes, and the file is not touched.
		byte[] before = toBytes(manifest);
		operation.run(manifest);
		byte[] after = toBytes(manifest);
		if (!Arrays.equals(before, after)) {
			// force=true writes even if the resource is out of sync with the file system;
			// keepHistory=true keeps the old content in local history.
			manifestFile.setContents(new ByteArrayInputStream(after), true, true, null);
		}
	}

	/**
	 * Adds the bundles to the Require-Bundle header of the project manifest, except those already
	 * required. An entry may carry attributes, e.g. "a.b;bundle-version=1.0.0"; an entry is
	 * already required when its symbolic name is.
	 * 
	 * @param project the plug-in project
	 * @param requiredBundles the entries to add; null or empty does nothing
	 * @throws CoreException if the manifest cannot be saved
	 * @throws IOException if the manifest cannot be read
	 */
	public static void addRequiredBundles(IProject project, final List<String> requiredBundles) throws CoreException, IOException {
		// Checked before reading, so an empty request needs no manifest and never throws for a
		// project without one.
		if (requiredBundles != null && !requiredBundles.isEmpty()) {
			modifyManifest(project, new ManifestOperation() {

				@Override
				public void run(Manifest manifest) throws CoreException {
					String value = manifest.getMainAttributes().getValue(Constants.REQUIRE_BUNDLE);
					List<String> entries = new ArrayList<String>();
					if (value != null && value.trim().length() > 0) {
						// Commas inside quotes do not split, e.g.
						// "a;bundle-version=\"[1.0,2.0)\",b" gives two entries.
						entries.addAll(Arrays.asList(value.trim().split(HEADER_SEPARATOR)));
					}
					List<String> names = new ArrayList<String>();
					for (String entry : entries) {
						names.add(symbolicNameOf(entry));
					}
					boolean changed = false;
					for (String required : requiredBundles) {
						String name = symbolicNameOf(required);
						// Only the name is compared, so an existing entry keeps its own version
						// attributes. Names added in this loop also count, so a bundle listed
						// twice is added once. Entries whose name is empty, such as ";x=y", are
						// ignored.
						if (name.length() > 0 && !names.contains(name)) {
							entries.add(required.trim());
							names.add(name);
							changed = true;
						}
					}
					if (changed) {
						// Entries are joined with bare commas. The spacing the split removed is
						// not restored, which is why the header is rewritten only when something
						// was added.
						manifest.getMainAttributes().putValue(Constants.REQUIRE_BUNDLE, String.join(",", entries)); //$NON-NLS-1$
					}
				}
			});
		}
	}

	/**
	 * @param bundle an installed bundle
	 * @return the Require-Bundle entry of the bundle with its version as minimum, e.g.
	 *         "a.b;bundle-version=\"1.2.0\""
	 */
	public static String getFullBundleName(Bundle bundle) {
		// Only major, minor and micro are kept, so version 1.2.3.abc gives
		// "a.b;bundle-version=\"1.2.3\"", a minimum the installed bundle itself meets.
		Version version = bundle.getVersion();
		return MessageFormat.format("{0};bundle-version=\"{1}.{2}.{3}\"", bundle.getSymbolicName(), //$NON-NLS-1$
				String.valueOf(version.getMajor()), String.valueOf(version.getMinor()), String.valueOf(version.getMicro()));
	}

	/**
	 * @param bundle an installed bundle
	 * @return the bundles it requires (Require-Bundle) as resolved by the framework; empty if the
	 *         bundle is not resolved
	 */
	public static List<Bundle> getRequired(Bundle bundle) {
		List<Bundle> result = new ArrayList<Bundle>();
		// adapt gives null when the bundle has no current wiring, e.g. when it is not resolved.
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring != null) {
			// Only the bundle namespace is read, so bundles reached through Import-Package are not
			// listed.
			for (BundleWire wire : wiring.getRequiredWires(BundleNamespace.BUNDLE_NAMESPACE)) {
				result.add(wire.getProviderWiring().getBundle());
			}
		}
		return result;
	}

	/**
	 * @param bundleSymbolicName the symbolic name of a plug-in, read from the workspace if it is a
	 *            workspace project, else from the target platform
	 * @param monitor a progress monitor, may be null
	 * @return the symbolic names of the bundles it requires (Require-Bundle); empty if the plug-in
	 *         is unknown
	 */
	public static List<String> getWorkspaceRequired(String bundleSymbolicName, IProgressMonitor monitor) {
		// SubMonitor.convert accepts a null monitor.
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		List<String> result = new ArrayList<String>();
		IPluginModelBase model = PluginRegistry.findModel(bundleSymbolicName);
		if (model != null) {
			// Ids are taken as declared, with no check on version ranges or on whether the import
			// resolves.
			for (IPluginImport pluginImport : model.getPluginBase().getImports()) {
				result.add(pluginImport.getId());
			}
		}
		progress.done();
		return result;
	}

	/**
	 * @param bundleSymbolicName the symbolic name of a plug-in
	 * @param workspaceBundles the plug-in models of the workspace
	 * @return the symbolic names of the bundles it requires that are workspace plug-ins
	 */
	public static List<String> getWorkspaceRequiredBundles(String bundleSymbolicName, List<IPluginModelBase> workspaceBundles) {
		List<String> result = new ArrayList<String>();
		// No progress monitor: this lookup reports nothing.
		for (String required : getWorkspaceRequired(bundleSymbolicName, null)) {
			IPluginModelBase model = PluginRegistry.findModel(required);
			// contains compares with equals, so workspaceBundles must hold models matching those
			// PluginRegistry returns. An id found only in the target platform is left out.
			if (model != null && workspaceBundles.contains(model)) {
				result.add(required);
			}
		}
		return result;
	}

	/**
	 * A plug-in is duplicated when several installed bundles, or an installed bundle and a workspace
	 * project, have its symbolic name.
	 * 
	 * @param bundle an installed bundle
	 * @return true if another definition of the bundle exists
	 */
	public static boolean isDuplicatePlugin(Bundle bundle) {
		// A null version range returns every installed version of the name, or null when none is
		// installed.
		Bundle[] installed = Platform.getBundles(bundle.getSymbolicName(), null);
		return (installed != null && installed.length > 1) || IProjectUtils.isWorskpaceProject(bundle.getSymbolicName());
	}

	/**
	 * Declares an element in an extension of the project plugin.xml, e.g.
	 * &lt;extension point="a.b.package"&gt;&lt;package file="miaStudio/resources/x.pkg"/&gt;&lt;/extension&gt;.
	 * An element of that name whose first attribute has the same value is the same declaration: it
	 * is replaced only when override is true. The plugin.xml is created if needed.
	 * 
	 * @param project the plug-in project
	 * @param extensionPoint the full id of the extension point
	 * @param elementName the element name
	 * @param attributeNames the attribute names, the first one identifying the declaration
	 * @param attributeValues the attribute values, in the same order
	 * @param override whether an existing declaration with other values is replaced
	 * @throws CoreException if the plugin.xml cannot be read or written
	 */
	public static void registerInPluginXML(IProject project, String extensionPoint, String elementName,
			String[] attributeNames, String[] attributeValues, boolean override) throws CoreException {
		// When the file is absent, readPluginXml gives a new document with an empty plugin root,
		// and writePluginXml then creates the file.
		IFile pluginXml = project.getFile(PLUGIN_XML_PATH);
		Document document = readPluginXml(pluginXml);
		Element existing = null;
		Element extension = null;
		// New elements go into the first extension of the point, but a declaration is searched for
		// in all of them, and the first match wins.
		for (Element candidate : getExtensions(document, extensionPoint)) {
			if (extension == null) {
				extension = candidate;
			}
			for (Element element : getChildElements(candidate, elementName)) {
				// Only the first attribute identifies a declaration. Both arrays need at least one
				// entry, and attributeValues[0] must not be null.
				if (existing == null && attributeValues[0].equals(element.getAttribute(attributeNames[0]))) {
					existing = element;
				}
			}
		}
		boolean changed = false;
		if (existing == null) {
			if (extension == null) {
				extension = document.createElement(EXTENSION_ELT);
				extension.setAttribute(POINT_ATT, extensionPoint);
				document.getDocumentElement().appendChild(extension);
			}
			existing = document.createElement(elementName);
			extension.appendChild(existing);
			changed = true;
		} else if (override) {
			changed = true;
		}
		if (changed) {
			// attributeValues must be at least as long as attributeNames.
			for (int i = 0; i < attributeNames.length; i++) {
				existing.setAttribute(attributeNames[i], attributeValues[i]);
			}
			writePluginXml(pluginXml, document);
		}
	}

	/**
	 * Removes the elements of that name whose attributes have the given values from the extensions
	 * of the point in the project plugin.xml; an extension left empty is removed too.
	 * 
	 * @param project the plug-in project
	 * @param extensionPoint the full id of the extension point
	 * @param elementName the element name
	 * @param attributeNames the attribute names
	 * @param attributeValues the attribute values, in the same order
	 * @throws CoreException if the plugin.xml cannot be read or written
	 */
	public static void unregisterFromPluginXML(IProject project, String extensionPoint, String elementName,
			String[] attributeNames, String[] attributeValues) throws CoreException {
		// Without a plugin.xml nothing is read or created.
		IFile pluginXml = project.getFile(PLUGIN_XML_PATH);
		if (pluginXml.exists()) {
			Document document = readPluginXml(pluginXml);
			boolean changed = false;
			for (Element extension : getExtensions(document, extensionPoint)) {
				for (Element element : getChildElements(extension, elementName)) {
					boolean matches = true;
					// All given attributes must match. With no attribute names, every element of
					// that name is removed.
					for (int i = 0; i < attributeNames.length && matches; i++) {
						matches = attributeValues[i].equals(element.getAttribute(attributeNames[i]));
					}
					if (matches) {
						extension.removeChild(element);
						changed = true;
					}
				}
				// An extension of the point that was already empty is removed here as well, but
				// that change is saved only if some element was also removed.
				if (getChildElements(extension, null).isEmpty()) {
					extension.getParentNode().removeChild(extension);
				}
			}
			if (changed) {
				writePluginXml(pluginXml, document);
			}
		}
	}

	/**
	 * @return the symbolic name of a Require-Bundle entry, e.g. "a.b" for "a.b;bundle-version=1.0"
	 */
	private static String symbolicNameOf(String requireBundleEntry) {
		// Attributes start at the first ';', so "a.b ; x=y" gives "a.b", and ";x=y" gives an empty
		// name.
		int index = requireBundleEntry.indexOf(';');
		return (index < 0 ? requireBundleEntry : requireBundleEntry.substring(0, index)).trim();
	}

	private static IFile getManifestFile(IProject project) throws CoreException {
		IFile manifestFile = project.getFile(MANIFEST_PATH);
		if (!manifestFile.exists()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", //$NON-NLS-1$
					MessageFormat.format("Project {0} has no {1}", project.getName(), MANIFEST_PATH))); //$NON-NLS-1$
		}
		return manifestFile;
	}

	/**
	 * The last header is kept even if the file does not end with a line end (the manifest parser
	 * would drop it).
	 */
	private static Manifest readManifest(IFile manifestFile) throws CoreException, IOException {
		// true reads the file even when the workspace is out of sync with the file system.
		InputStream input = manifestFile.getContents(true);
		try {
			byte[] content = input.readAllBytes();
			// One spare byte leaves room for the added line end.
			ByteArrayOutputStream text = new ByteArrayOutputStream(content.length + 1);
			text.write(content);
			// A last byte of '\n' or '\r' already ends the line. Empty content is left empty and
			// gives an empty manifest. For example "A: 1" becomes "A: 1\n".
			if (content.length > 0 && content[content.length - 1] != '\n' && content[content.length - 1] != '\r') {
				text.write('\n');
			}
			return new Manifest(new ByteArrayInputStream(text.toByteArray()));
		} finally {
			input.close();
		}
	}

	private static byte[] toBytes(Manifest manifest) throws CoreException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// Manifest.write wraps lines at 72 bytes, so both snapshots share one layout whatever
			// the file's own wrapping.
			manifest.write(output);
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", ex.getMessage(), ex)); //$NON-NLS-1$
		}
		return output.toByteArray();
	}

	/**
	 * @return the plugin.xml document, or a new empty plug-in document if the file does not exist
	 */
	private static Document readPluginXml(IFile pluginXml) throws CoreException {
		try {
			// The factory is not namespace aware, so element names are compared as written, prefix
			// included.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document document;
			if (pluginXml.exists()) {
				InputStream input = pluginXml.getContents(true);
				try {
					document = factory.newDocumentBuilder().parse(input);
				} finally {
					input.close();
				}
				removeBlankTexts(document.getDocumentElement());
			} else {
				document = factory.newDocumentBuilder().newDocument();
				// A new document holds only the eclipse processing instruction and an empty plugin
				// root. Nothing reaches disk until a caller writes it.
				document.appendChild(document.createProcessingInstruction("eclipse", "version=\"3.4\"")); //$NON-NLS-1$ //$NON-NLS-2$
				document.appendChild(document.createElement("plugin")); //$NON-NLS-1$
			}
			return document;
		} catch (CoreException ex) {
			// CoreException from getContents passes through unwrapped; only parser and I/O
			// failures are wrapped below.
			throw ex;
		} catch (Exception ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", //$NON-NLS-1$
					MessageFormat.format("Could not read {0}: {1}", pluginXml.getFullPath(), ex.getMessage()), ex)); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the document indented by three spaces, as PDE writes plugin.xml files.
	 */
	private static void writePluginXml(IFile pluginXml, Document document) throws CoreException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The declaration is written by hand below, so it always names UTF-8, the encoding of
			// the bytes actually written.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// Indent width property of the JDK's built-in transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
			StringWriter text = new StringWriter();
			text.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
			// Top-level nodes are written one at a time so that each, the processing instruction
			// included, starts its own line. trim drops the blank text the transformer adds around
			// them.
			for (Node node = document.getFirstChild(); node != null; node = node.getNextSibling()) {
				StringWriter nodeText = new StringWriter();
				transformer.transform(new DOMSource(node), new StreamResult(nodeText));
				text.write(nodeText.toString().trim());
				text.write('\n');
			}
			ByteArrayInputStream content = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
			// setContents for an existing file and create for a new one, both with force=true.
			if (pluginXml.exists()) {
				pluginXml.setContents(content, true, true, null);
			} else {
				pluginXml.create(content, true, null);
			}
		} catch (CoreException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.core", //$NON-NLS-1$
					MessageFormat.format("Could not write {0}: {1}", pluginXml.getFullPath(), ex.getMessage()), ex)); //$NON-NLS-1$
		}
	}

	/**
	 * Removes the indentation text nodes, so that the document is indented anew when written.
	 */
	private static void removeBlankTexts(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// The next sibling is taken first, because a removed child no longer links to its
			// siblings.
			Node next = child.getNextSibling();
			// Only whitespace-only text nodes are removed. Other text, comments and elements are
			// kept, and non-text nodes are searched recursively.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeBlankTexts(child);
			}
			child = next;
		}
	}

	private static List<Element> getExtensions(Document document, String extensionPoint) {
		List<Element> result = new ArrayList<Element>();
		for (Element extension : getChildElements(document.getDocumentElement(), EXTENSION_ELT)) {
			// An extension without a point attribute gives an empty value, so it never matches a
			// real point id.
			if (extensionPoint.equals(extension.getAttribute(POINT_ATT))) {
				result.add(extension);
			}
		}
		return result;
	}

	/**
	 * @param name the element name, or null for all child elements
	 * @return a copy of the list of the child elements, so that they can be removed while iterating
	 */
	private static List<Element> getChildElements(Node parent, String name) {
		// A null parent, such as a document without a root element, gives an empty immutable list.
		if (parent == null) {
			return Collections.emptyList();
		}
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(child.getNodeName()))) {
				result.add((Element) child);
			}
		}
		return result;
	}
}
