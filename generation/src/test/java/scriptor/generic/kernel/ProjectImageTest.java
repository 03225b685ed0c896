/*
 * Checks that a ProjectImage built from a project file exposes the root element's attributes and
 * its file-bearing child elements, each with a path resolved against the project file's folder.
 */
package scriptor.generic.kernel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The files of a project file are typed by element name and found beside the project file. */
	@Test
	public void elementsReadBesideTheProjectFile() throws Exception {
		File prj = folder.newFile("old.prj");
		Files.writeString(prj.toPath(), "<project metaModel=\"uml2\"><package file=\"p/java.pkg\"/><profile file=\"j.prf\"/><note/></project>");
		ProjectImage image = new ProjectImage(prj);
		assertEquals("uml2", image.getAttribute("metaModel"));
		// The note element has no file attribute and is not counted, leaving the package and
		// profile elements.
		assertEquals(2, image.getElements().size());
		assertEquals("package", image.getElements().get(0).getType());
		assertEquals(new File(folder.getRoot(), "p/java.pkg"), image.getElements().get(0).getFile());
	}
}
