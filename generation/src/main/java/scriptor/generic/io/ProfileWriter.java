package scriptor.generic.io;

import static scriptor.generic.io.internal.Xml.add;
import static scriptor.generic.io.internal.Xml.set;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;

import scriptor.generic.io.internal.Xml;
import scriptor.generic.profiles.BasicProfile;

/**
 * Writes a profile file, an XML document:
 * <pre>
 * &lt;profile name="" metamodel=""&gt; &lt;documentation/&gt; &lt;package name=""/&gt;* &lt;/profile&gt;
 * </pre>
 */
public class ProfileWriter {

	/**
	 * Writes the profile to the stream, and closes it.
	 */
	public void fileOut(final BasicProfile profile, final OutputStream output) throws IOException {
		Element root = Xml.newRoot("profile"); //$NON-NLS-1$
		set(root, "name", profile.getName()); //$NON-NLS-1$
		set(root, "metamodel", profile.getMetamodelName()); //$NON-NLS-1$
		// The documentation element is always written, so a null documentation reads back as an
		// empty string, not null.
		add(root, "documentation", profile.getDocumentation()); //$NON-NLS-1$
		for (String pkg : profile.getPackageNames()) {
			set(add(root, "package", null), "name", pkg); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Xml.write(root, output);
		// This writer closes the stream, while ProfileReader and TraceWriter leave theirs open.
		output.close();
	}
}
