package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * This scanner allows to scan a document inside the input range and generates
 * only one single token with all range as size.
 */
public class TraceErrorSingleTokenScanner implements ITokenScanner {

	/**
	 * This pattern matches the pattern <code>at ... on ...</code>.
	 * <p>
	 * <b>Note:</b> to capture correctly token, the pattern is defined with a
	 * group for the path concerned.
	 * </p>
	 */
	private static final String PATTERN_AT_ON = "^\\s*at\\s*(.+)\\s+on\\s+\".*";

	/**
	 * This pattern matches the pattern
	 * <code>at className.__invoke_user_code__(path.java:number)</code>.
	 * <p>
	 * <b>Note:</b> to capture correctly token, the pattern is defined with a
	 * group for the path concerned.
	 * </p>
	 */
	private static final String PATTERN_USER_CODE = ".*at .+__invoke_user_code__\\((.+\\.java:(\\d+)\\)).*";

	/**
	 * The content type of portion.
	 */
	private String contentType;

	/**
	 * The document on which to compute text.
	 */
	private IDocument fDocument;

	/**
	 * The offset which represents the start of the range.
	 */
	private int fRangeOffset;

	/**
	 * The length of the range
	 */
	private int fRangeLength;

	/**
	 * The token offset.
	 */
	private int fTokenOffset;

	/**
	 * The length of the token.
	 */
	private int fTokenLength;

	/**
	 * The end offset of range
	 */
	private int fRangeEnd;

	/**
	 * Default constructor.
	 * 
	 * @param contentType
	 *            the content type of the generated token
	 */
	public TraceErrorSingleTokenScanner(String contentType) {
		// The content type is stored but never affects token data; every token gets the same
		// hyperlink text attribute.
		this.contentType = contentType;
	}

	/**
	 * Factory method to build a token scanner to a <code>at ... on ...</code>
	 * token.
	 * 
	 * @return the corresponding scanner
	 */
	public static TraceErrorSingleTokenScanner newAtOnSingleTokenScanner() {
		return new TraceErrorSingleTokenScanner(TraceErrorSourcePartitioner.AT_ON_LINK);
	}

	/**
	 * Factory method to build a token scanner to a
	 * <code>at className.__invoke_user_code__(path.java:number)</code> token.
	 * 
	 * @return the corresponding scanner
	 */
	public static TraceErrorSingleTokenScanner newUserCodeSingleTokenScanner() {
		return new TraceErrorSingleTokenScanner(TraceErrorSourcePartitioner.USER_CODE_LINK);
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(org.eclipse.jface.text.IDocument,
	 *      int, int)
	 */
	public void setRange(IDocument document, int offset, int length) {
		fDocument = document;

		// store range
		fRangeOffset = offset;
		fRangeLength = length;
		// fRangeEnd is exclusive: offset + length.
		fRangeEnd = offset + length;

		// token offset and length will move along the range
		fTokenOffset = offset;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#nextToken()
	 */
	public IToken nextToken() {
		// The first call after setRange returns one token covering the whole range and moves
		// fTokenOffset past its end. Every later call returns EOF until setRange is called again.
		IToken token = null;
		if (fTokenOffset > fRangeOffset) {
			// just one token for all range
			token = Token.EOF;
		} else {
			token = createToken(contentType, fRangeOffset, fRangeLength);
			// move along scanner range
			fTokenOffset = fRangeEnd + 1;
		}
		return token;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
	 */
	public int getTokenOffset() {
		// The range itself is reported as the token, even after EOF.
		return fRangeOffset;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenLength()
	 */
	public int getTokenLength() {
		return fRangeLength;
	}

	/**
	 * Creates a token.
	 * 
	 * @param contentType
	 *            the content type of token to create
	 * @param offset
	 *            the token offset
	 * @param length
	 *            the token length
	 * @return the corresponding token
	 */
	private IToken createToken(String contentType, int offset, int length) {
		return new TracedToken(createTokenData(contentType), offset, length);
	}

	/**
	 * Creates the data of a token.
	 * 
	 * @param contentType
	 *            the content type whose is used to generate data.
	 * @return the data of a token
	 */
	private Object createTokenData(String contentType) {
		// This must run on the UI thread. Display.getCurrent() returns null elsewhere, and the
		// next line would then fail.
		Display display = Display.getCurrent();
		// Link partitions are drawn as bold, underlined hyperlink-coloured text on a white
		// background.
		return new TextAttribute(JFaceColors.getHyperlinkText(display),
				display.getSystemColor(SWT.COLOR_WHITE), SWT.BOLD | TextAttribute.UNDERLINE);
	}
}
