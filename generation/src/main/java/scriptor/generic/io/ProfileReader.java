package scriptor.generic.io;

import static scriptor.generic.io.internal.Xml.children;
import static scriptor.generic.io.internal.Xml.get;
import static scriptor.generic.io.internal.Xml.text;

import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

import scriptor.generic.io.internal.Xml;
import scriptor.generic.profiles.BasicProfile;

/**
 * Reads a profile file (see {@link ProfileWriter} for its format).
 */
public class ProfileReader {

	/**
	 * @param input the profile file's content (not closed).
	 */
	public BasicProfile fileIn(final InputStream input) throws IOException {
		Element root = Xml.read(input);
		// A missing name or metamodel attribute gives null, and a missing documentation element
		// gives null documentation.
		BasicProfile result = new BasicProfile(get(root, "name"), get(root, "metamodel"), text(root, "documentation")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (Element pkg : children(root, "package")) { //$NON-NLS-1$
			// Package names are added in file order; duplicates are kept.
			result.getPackageNames().add(get(pkg, "name")); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Fills a profile artefact with the name, metamodel and documentation read from its file.
	 */
	public void buildProfileInfo(final MSProfile artefact, final InputStream input) throws IOException {
		// The whole file is parsed, package elements included, but only the name, metamodel and
		// documentation are copied to the artefact.
		BasicProfile read = fileIn(input);
		artefact.setName(read.getName());
		artefact.setMetamodelName(read.getMetamodelName());
		artefact.setDocumentation(read.getDocumentation());
	}
}
