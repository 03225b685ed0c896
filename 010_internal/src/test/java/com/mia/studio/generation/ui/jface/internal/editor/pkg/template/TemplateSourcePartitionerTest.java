/*
 * Checks how TemplateSourcePartitioner splits template text, by installing it on a fresh document
 * and reading the partitioning computed over the whole text.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.template;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.junit.Test;

public class TemplateSourcePartitionerTest {

	private static ITypedRegion[] partitions(String text) throws Exception {
		Document document = new Document(text);
		TemplateSourcePartitioner.install(document);
		return TextUtilities.computePartitioning(document, TemplateSourcePartitioner.PARTITIONING, 0, text.length(), false);
	}

	@Test
	public void callIsItsOwnPartition() throws Exception {
		ITypedRegion[] regions = partitions("Hello [[name]]!");
		assertEquals(3, regions.length);
		assertEquals(TemplateSourcePartitioner.SCRIPT_CALL, regions[1].getType());
		// In "Hello [[name]]!" the call starts after the six characters of "Hello " and spans the
		// eight of "[[name]]", with the text before and the "!" after as the other two regions.
		assertEquals(6, regions[1].getOffset());
		assertEquals(8, regions[1].getLength());
	}

	@Test
	public void escapedClosingStaysInsideTheCall() throws Exception {
		// "\]]" does not end the call: it runs to the next "]]"
		ITypedRegion[] regions = partitions("[[a\\]]b]] c");
		assertEquals(TemplateSourcePartitioner.SCRIPT_CALL, regions[0].getType());
		// The text is [[a\]]b]] c, so the call [[a\]]b]] is nine characters long and " c" stays
		// outside it.
		assertEquals(9, regions[0].getLength());
	}
}
