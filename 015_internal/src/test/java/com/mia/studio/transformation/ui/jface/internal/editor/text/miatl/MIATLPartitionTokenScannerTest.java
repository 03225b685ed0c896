/*
 * Checks MIATLPartitionTokenScanner in four ways: the token type reported for each lexical kind,
 * the error token that ends a scan, how a range starting inside a block comment is widened back to
 * its opening, and the content type the rules-based partitioner assigns. The scanner's style
 * manager returns no colour or font, so token data can be compared with the ITokenConstants
 * values.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import static org.junit.Assert.assertEquals;

import com.mia.studio.transformation.ui.jface.internal.editor.text.ISourceStyleManager;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ITokenConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.junit.Test;

public class MIATLPartitionTokenScannerTest {

	/** No style at all, so each token carries its token type. */
	private final MIATLPartitionTokenScanner fScanner = new MIATLPartitionTokenScanner(new ISourceStyleManager() {
		public Color getColor(String elementType) {
			return null;
		}

		public int getStyle(String elementType) {
			return SWT.NONE;
		}

		public Font getFont(String elementType) {
			return null;
		}
	}, null);

	/**
	 * Start offsets of the tokens, kept in step with the list scan returns. JUnit 4 builds a new
	 * instance per test, so the list starts empty each time.
	 */
	private final List<Integer> fOffsets = new ArrayList<Integer>();

	private List<Object> scan(IDocument document) {
		fScanner.setRange(document, 0, document.getLength());
		List<Object> types = new ArrayList<Object>();
		// Whitespace produces no entry here, so only visible tokens are recorded.
		for (IToken token = fScanner.nextToken(); !token.isEOF(); token = fScanner.nextToken()) {
			types.add(token.getData());
			fOffsets.add(fScanner.getTokenOffset());
		}
		return types;
	}

	@Test
	public void parserTokenKindsGetTheirHighlightingTypes() {
		IDocument document = new Document("declare x = allOfClass(\"A\"); // all\nreturn x.name != null;");
		// Sixteen tokens in source order; "// all" is one comment token up to the line break, and
		// null counts as a constant.
		assertEquals(Arrays.<Object> asList(ITokenConstants.TOKEN_KEYWORD, ITokenConstants.TOKEN_IDENTIFIER,
				ITokenConstants.TOKEN_SYMBOLIC_OPERATOR, ITokenConstants.TOKEN_RESERVED_FUNCTION,
				ITokenConstants.TOKEN_PUNCTUATION, ITokenConstants.TOKEN_STRING_LITERAL, ITokenConstants.TOKEN_PUNCTUATION,
				ITokenConstants.TOKEN_PUNCTUATION, ITokenConstants.TOKEN_SINGLE_LINE_COMMENT, ITokenConstants.TOKEN_KEYWORD,
				ITokenConstants.TOKEN_IDENTIFIER, ITokenConstants.TOKEN_PUNCTUATION, ITokenConstants.TOKEN_IDENTIFIER,
				ITokenConstants.TOKEN_SYMBOLIC_OPERATOR, ITokenConstants.TOKEN_CONSTANT, ITokenConstants.TOKEN_PUNCTUATION),
				scan(document));
	}

	@Test
	public void unknownCharacterEndsTheScanWithAnErrorTokenAtItsOffset() {
		IDocument document = new Document("x;\n  #");
		List<Object> types = scan(document);
		assertEquals(ITokenConstants.TOKEN_ERROR, types.get(types.size() - 1));
		// In "x;\n  #", x is at 0, ; at 1, the newline at 2, the spaces at 3 and 4, so the # is at
		// 5.
		assertEquals(Integer.valueOf(5), fOffsets.get(fOffsets.size() - 1));
	}

	@Test
	public void rangeInsideABlockCommentKeepsTheCommentToken() {
		IDocument document = new Document("declare x;\n/* first\nsecond */\nreturn x;");
		int offset = document.get().indexOf("second");
		fScanner.setRange(document, offset, "second */".length());
		IToken token = fScanner.nextToken();
		assertEquals(ITokenConstants.TOKEN_MULTI_LINE_COMMENT, token.getData());
		assertEquals(document.get().indexOf("/*"), fScanner.getTokenOffset());
	}

	@Test
	public void rulesBasedPartitionerMarksAKeywordAsMiatlContent() {
		IDocument document = new Document("declare x;");
		FastPartitioner partitioner = MIATLRulesBasedPartitioner.newInstance();
		// The partitioner must be connected before it can answer getContentType.
		partitioner.connect(document);
		assertEquals(MIATLContentType.CONTENT_TYPE_ID, partitioner.getContentType(0));
	}
}
