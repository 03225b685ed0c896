/*
 * Checks two behaviours: that a Scriptor started on fresh, empty user and lm folders reports the
 * UNLICENSED edition with no command-line, metrics or script-editing right, and saves its
 * properties so that a new ScriptorProperties reads them back; and where
 * TemplateLanguageStringUtils places the word under the caret when the separators are [[ and ]].
 */
package scriptor.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.gen.util.TemplateLanguageStringUtils;
import com.mia.studio.common.core.internal.utils.CommandLine;

import scriptor.AbstractScriptorEdition;

public class ScriptorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void refusedLicenceGivesNoRightAndPropertiesPersist() throws Exception {
		File user = folder.newFolder("user");
		Scriptor scriptor = new Scriptor(new CommandLine("-mia.user.directory", user.getPath(), "-mia.lm.directory",
				folder.newFolder("lm").getPath()), null, null, null);
		assertEquals(AbstractScriptorEdition.Edition.UNLICENSED, scriptor.getEdition().getEdition());
		assertFalse(scriptor.getEdition().canUseCommandLine());
		assertFalse(scriptor.getEdition().canUseMetrics());
		assertFalse(scriptor.getEdition().canEditScripts());
		assertEquals("[[", scriptor.getProperties().getStartSeparator());
		scriptor.getProperties().setGenerationDirectory("out");
		scriptor.getProperties().saveProperties();
		// Reading the saved file afresh shows that the generation directory set above reached disk
		// through saveProperties, and that the default end separator was kept with it.
		ScriptorProperties read = new ScriptorProperties(scriptor.getDirectories().getPropertiesFile(), user);
		assertEquals("out", read.getGenerationDirectory());
		assertEquals("]]", read.getEndSeparator());
		scriptor.close();
	}

	@Test
	public void wordUnderCaretOnlyInsideCalls() {
		TemplateLanguageStringUtils utils = TemplateLanguageStringUtils.getTemplateLanguageStringUtils("[[", "]]");
		String text = "class [[name.upper]] end";
		// In "class [[name.upper]] end", index 10 falls in name, which spans 8 to 12, and the word
		// stops at the dot, so the substring is "name".
		assertEquals("name", text.substring(utils.getStartWordPosition(text, 10), utils.getEndWordPosition(text, 10)));
		// Index 2 is inside class but outside any call, so start and end both give 2, an empty
		// word; index 22, in end after the closing ]], likewise stays 22.
		assertEquals(2, utils.getStartWordPosition(text, 2));
		assertEquals(2, utils.getEndWordPosition(text, 2));
		assertEquals(22, utils.getEndWordPosition(text, 22));
	}
}
