package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.resultsection;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.console.TraceErrorHyperlink;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * This scanner is used to segment a document into text partitions.<br>
 * Each partition has a type associated (ex. <code>atOnLink</code>).
 */
public final class TraceErrorPartitionTokenScanner implements
		IPartitionTokenScanner {

	/** This enumeration is used to define behavior of scanner. */
	private enum ScanRole {
		/**
		 * Partition mode puts the content type string into token data, which FastPartitioner uses
		 * as the partition type. Hyperlink mode puts a TraceErrorHyperlink into link tokens
		 * instead.
		 */
		Partition, Hyperlink;
	}

	/** List of tokens into range. */
	private List<IToken> fTokens;

	/** Current count of token. */
	private int fCurrentTokenIndex = -1;

	/**
	 * This pattern matches the pattern <code>at ... on ...</code>.
	 * <p>
	 * <b>Note:</b> to capture correctly token, the pattern is defined with a
	 * group for the path concerned.
	 * </p>
	 */
	private final Pattern fAtOnPattern = Pattern
			.compile("^\\s*at\\s*(.+)\\s+on\\s+\".*");

	/**
	 * This pattern matches the pattern
	 * <code>at className.__invoke_user_code__(path.java:number)</code>.
	 * <p>
	 * <b>Note:</b> to capture correctly token, the pattern is defined with a
	 * group for the path concerned.
	 * </p>
	 */
	private final Pattern fUserCodePattern = Pattern
			.compile(".*at .+__invoke_user_code__\\((.+)\\.java:(\\d+)\\).*");

	/**
	 * The attribute which defines the role of the scanner (to generates hyper
	 * link tokens or default tokens).
	 */
	private final ScanRole fRole;

	/**
	 * Hyper link to return as data token. It is kept until the token of the
	 * link is created.
	 */
	private TraceErrorHyperlink fHyperlink;

	/**
	 * Default constructor.
	 * 
	 * @param role
	 *            role of the scanner (partition mode or hyperlink mode)
	 */
	private TraceErrorPartitionTokenScanner(ScanRole role) {
		this.fRole = role;
	}

	/**
	 * Generates the token which compose the input text between the given range.
	 * <p>
	 * <b>Note:</b> it generates only tokens which concern the given offset.
	 * </p>
	 * 
	 * @param document
	 *            the document which contains the text
	 * @param offset
	 *            the character start position into the document (0 based)
	 * @param length
	 *            the length of the substring
	 * @exception BadLocationException
	 *                if the offset and length are not in the range of
	 *                <code>[0, text.length()]</code>
	 */
	private void computeTokens(IDocument document, int offset, int length)
			throws BadLocationException {
		synchronized (this) {
			// The index is reset to -1 so that the first nextToken returns the token at index 0.
			fCurrentTokenIndex = -1;
			fTokens = new LinkedList<IToken>();

			// generate list of tokens for each line into the document
			LinkedList<IToken> tokens = new LinkedList<IToken>();
			// Every line of the document is parsed whatever the requested range; the range only
			// filters the final list.
			for (int line = 0; line < document.getNumberOfLines(); line++) {
				parseLine(document, line, tokens);
			}

			// run through the generated list of tokens to compute the final
			// list
			// of tokens which are between the given range.
			while (tokens.isEmpty() == false) {
				// Consecutive default tokens are merged into one. For example, line 0 at offset 0
				// length 10 followed by line 1 at offset 11 length 5 gives one token at 0 of
				// length 16, line delimiter included.
				TracedToken token = (TracedToken) tokens.removeFirst();
				if ((tokens.isEmpty() == false)
						&& (IDocument.DEFAULT_CONTENT_TYPE.equals(token.getData()))) {
					// check if the next token is also a default partition
					// to merge the two tokens.
					TracedToken nextToken = (TracedToken) tokens.getFirst();
					if (IDocument.DEFAULT_CONTENT_TYPE.equals(nextToken
							.getData())) {
						// merge in one token
						TracedToken newToken = TracedToken.merge(
								token.getData(), token, nextToken);
						// The merged token replaces both, so it can absorb further default tokens
						// on the next pass.
						tokens.removeFirst();
						tokens.addFirst(newToken);
					} else {
						// there is another token category in the
						// list: we simply match the range.
						if (matchRange(token, offset, length)) {
							fTokens.add(token);
						}
					}
				} else {
					// several cases are possible:
					// * the token is a default token and there is no more
					// tokens into the document;
					// * the token is a token for a hyper link;
					// it is just necessary to just add the token.
					if (matchRange(token, offset, length)) {
						fTokens.add(token);
					}
				}
			}
		}
	}

	/**
	 * Check the conformity between a given token and given range.
	 * 
	 * @param token
	 *            the token to check
	 * @param offset
	 *            the start offset of the range
	 * @param length
	 *            the length of range
	 * @return <code>true</code> if the token starts or ends into the range,
	 *         <code>false</code> if not.
	 */
	private static boolean matchRange(TracedToken token, int offset, int length) {
		// A token matches when its first or last character lies in [offset, offset + length - 1].
		final int endOffset = offset + length - 1;
		final int tokenEndOffset = token.getEndOffset();
		final int tokenOffset = token.getOffset();
		if ((offset <= tokenOffset && tokenOffset <= endOffset)
				|| (offset <= tokenEndOffset && tokenEndOffset <= endOffset)) {
			return true;
		}
		return false;
	}

	/**
	 * Parses a line and generates the list of tokens which compose it.
	 * 
	 * @param document
	 *            the text document
	 * @param line
	 *            to parse
	 * @param tokens
	 *            the list of tokens to update.
	 * @throws BadLocationException
	 *             if the Document is not well.
	 */
	private void parseLine(IDocument document, int line, List<IToken> tokens)
			throws BadLocationException {
		IRegion region = document.getLineInformation(line);
		String text = document.get(region.getOffset(), region.getLength());

		// compute an extract of this sub content.
		Matcher matcher = fUserCodePattern.matcher(text);
		// The user-code pattern is tried first, so a line matching both patterns becomes a
		// USER_CODE_LINK.
		if (matcher.matches()) {
			registerTokens(TraceErrorSourcePartitioner.USER_CODE_LINK, matcher,
					region, tokens);
		} else {
			matcher = fAtOnPattern.matcher(text);
			if (matcher.matches()) {
				registerTokens(TraceErrorSourcePartitioner.AT_ON_LINK, matcher,
						region, tokens);
			} else {
				// no hyper link into this line.
				tokens.add(createToken(IDocument.DEFAULT_CONTENT_TYPE,
						region.getOffset(), region.getLength()));
			}
		}
	}

	/**
	 * Registers the tokens which compose the current line.
	 * 
	 * @param contentType
	 *            the kind of partition
	 * @param matcher
	 *            the matcher used to compute the end matcher
	 * @param lineInfo
	 *            the description of the line inside the document
	 * @param tokens
	 *            the list of tokens which will be added to
	 */
	private void registerTokens(String contentType, Matcher matcher,
			IRegion lineInfo, List<IToken> tokens) {
		// A prefix token is added only when the link does not start at column 0.
		if (matcher.start(1) > 0) {
			// a default partition
			final int prefixOffset = lineInfo.getOffset();
			final int prefixLength = matcher.start(1);
			tokens
					.add(createToken(IDocument.DEFAULT_CONTENT_TYPE,
							prefixOffset, prefixLength));
		}

		// an hyper link partition.
		final int endGroup = matcher.groupCount();
		// The link spans from the start of group 1 to the end of the last group. For the user-code
		// pattern this runs from the path through the line number digits. For example, in "  at
		// foo on \"x\"" group 1 starts at 5, so the prefix is 0..4 and the link is 5..7.
		final int linkOffset = lineInfo.getOffset() + matcher.start(1);
		final int linkLength = matcher.end(endGroup) - matcher.start(1);

		// gather information in the case of a hyperlink.
		if (ScanRole.Hyperlink.equals(fRole)) {
			Integer lineNumber = null;
			final String path = matcher.group(1);
			// read the line number if one
			if (matcher.groupCount() > 1) {
				try {
					// Group 2 exists only for the user-code pattern. A number that cannot be
					// parsed is logged at debug level, and the link keeps a null line number.
					lineNumber = Integer.parseInt(matcher.group(2));
				} catch (Exception ex) {
					DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex
							.getMessage());
				}
			}

			// The first constructor argument is always null here.
			fHyperlink = new TraceErrorHyperlink(null, path, lineNumber);
		}
		tokens.add(createToken(contentType, linkOffset, linkLength));

		// another default partition is possible.
		if ((matcher.end(endGroup) + 1) < lineInfo.getLength()) {
			final int suffixOffset = lineInfo.getOffset() + matcher.end(endGroup) + 1;
			final int suffixLength = lineInfo.getLength() - matcher.end(endGroup);
			tokens.add(createToken(IDocument.DEFAULT_CONTENT_TYPE,
					suffixOffset, suffixLength));
		}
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
		Object data;
		switch (fRole) {
		case Hyperlink:
			// When this is not a link type or no hyperlink is pending, control deliberately falls
			// through to the default case and the data is the content type.
			if ((TraceErrorSourcePartitioner.AT_ON_LINK.equals(contentType) || TraceErrorSourcePartitioner.USER_CODE_LINK
					.equals(contentType))
					&& (fHyperlink != null)) {
				// return hyper link and clear the data currently stored
				data = fHyperlink;
				// The pending hyperlink is cleared so that it attaches to exactly one token.
				fHyperlink = null;
				break;
			}
		default:
			// default behavior
			data = contentType;
			break;
		}
		return data;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(org.eclipse.jface.text.IDocument,
	 *      int, int)
	 */
	public void setRange(IDocument document, int offset, int length) {
		// compute internal data according to the given range.
		try {
			// If a line read fails, the token list stays as computeTokens left it and the failure
			// is only logged.
			computeTokens(document, offset, length);
		} catch (BadLocationException ex) {
			MiaStudioLogger.logWarning(ex,
					GenerationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Returns the current token.
	 * 
	 * @return the current token, <code>null</code> if there is none
	 */
	public IToken getCurrentToken() {
		IToken token = null;
		// This returns null before the first nextToken and after the last token. nextToken turns
		// that into Token.EOF.
		if ((fCurrentTokenIndex > -1) && (fCurrentTokenIndex < fTokens.size())) {
			token = fTokens.get(fCurrentTokenIndex);
		}
		return token;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#nextToken()
	 */
	public IToken nextToken() {
		IToken token;
		fCurrentTokenIndex++;
		token = getCurrentToken();
		if (token == null) {
			token = Token.EOF;
		}
		return token;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
	 */
	public int getTokenOffset() {
		// This gives -1 and 0 when there is no current token.
		int offset = -1;
		IToken token = getCurrentToken();
		if (token instanceof TracedToken) {
			offset = ((TracedToken) token).getOffset();
		}
		return offset;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenLength()
	 */
	public int getTokenLength() {
		int length = 0;
		IToken token = getCurrentToken();
		if (token instanceof TracedToken) {
			length = ((TracedToken) token).getLength();
		}
		return length;
	}

	/**
	 * (@inheritDoc)
	 * 
	 * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setPartialRange(org.eclipse.jface.text.IDocument,
	 *      int, int, java.lang.String, int)
	 */
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {
		// The content type and partition offset are ignored. Every partial request rescans the
		// whole document.
		setRange(document, offset, length);
	}

	/**
	 * Factory build to create a scanner for a partitioner.
	 * 
	 * @return the scanner
	 */
	public static TraceErrorPartitionTokenScanner newPartitionScanner() {
		return new TraceErrorPartitionTokenScanner(ScanRole.Partition);
	}

	/**
	 * Factory build to create a scanner for hyper links.
	 * 
	 * @return the scanner
	 */
	public static TraceErrorPartitionTokenScanner newHyperlinkScanner() {
		return new TraceErrorPartitionTokenScanner(ScanRole.Hyperlink);
	}

}
