/*
 * Checks when HtmlToolTipSupport takes a text as HTML and how it flattens HTML for the label shown
 * when no browser is available.
 */
package com.mia.studio.common.ui.jface.internal.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HtmlToolTipSupportTest {

	@Test
	public void onlyATextStartingWithAnHtmlTagIsRenderedAsHtml() {
		// The text is trimmed and lowercased first, so this passes.
		assertTrue(HtmlToolTipSupport.isHtml(" <HTML><body>x</body></html>"));
		assertFalse(HtmlToolTipSupport.isHtml("a <html> documentation"));
		assertFalse(HtmlToolTipSupport.isHtml(null));
	}

	@Test
	public void thePlainTextKeepsOneLinePerDiv() {
		String html = "<html><body style=\"font:10pt;\"><div style='color:red'>Unresolved</div>"
				+ "<hline /><div style='font-style:italic'>Some doc</div></html>";
		// Each </div> turns into a newline before the tags are stripped and the ends are trimmed.
		assertEquals("Unresolved\nSome doc", HtmlToolTipSupport.toPlainText(html));
	}
}
