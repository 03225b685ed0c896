package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.text.DefaultSourceStyleManager;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ISourceStyleManager;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ITokenConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import scriptor.trans.rules.rltl.io.LexicalException;
import scriptor.trans.rules.rltl.io.RLGeneratedParserConstants;
import scriptor.trans.rules.rltl.io.RLParser;
import scriptor.trans.rules.rltl.io.Token;
import scriptor.trans.rules.rltl.io.TokenMgrError;

/**
 * RLTL partition token scanner implementation.
 * 
 */
public class RLTLPartitionTokenScanner
        implements IPartitionTokenScanner, RLGeneratedParserConstants, ITokenConstants {

    /**
     * Token stream for the last range set; stays null until the first setRange, and getTokens
     * turns null into an empty list.
     */
    private List<Token> fTokens;

    private IDocument fDocument;

    private final ISourceStyleManager fStyleManager;

    private final String fContentType;

    /**
     * Index into fTokens of the token last returned by nextToken; -1 means no token has been
     * handed out yet, so the first nextToken moves it to 0.
     */
    private int fCurrentTokenIndex;

    /**
     * Constructor
     */
    public RLTLPartitionTokenScanner() {
        // No content type means createRuleToken builds tokens that carry text attributes for
        // colouring, not partition names.
        this(ISourceStyleManager.DEFAULT, null);
    }

    /**
     * Constructor
     * 
     * @param styleManager
     * @param contentType
     */
    public RLTLPartitionTokenScanner(final ISourceStyleManager styleManager,
            final String contentType) {
        super();
        this.fStyleManager = styleManager;
        this.fContentType = contentType;
    }

    /**
     * Constructor
     * 
     * @param contentType
     */
    public RLTLPartitionTokenScanner(final String contentType) {
        this(new DefaultSourceStyleManager(), contentType);
    }

    /**
     * Tokenise the RLTL document
     * 
     * @param document
     * @param offset
     * @param length
     */
    private void computeTokens(final IDocument document, final int offset, final int length) {

        // The token list and the index are swapped together under this lock, so both are replaced
        // as one step.
        synchronized (this) {
            final List<Token> tokens = new ArrayList<Token>();
            try {
                // The whole document is lexed, not just the range. Tabs become single spaces so
                // each character takes one column, letting line and column map back to offsets one
                // to one.
                RLParser.parseTokens(document.get().replace('\t', ' '), tokens);
            } catch (TokenMgrError ex) {
                // A lexer failure ends the scan. The tokens read before it are kept and one error
                // token marks the spot where it failed.
                final LexicalException error = new LexicalException(ex);
                final Token errorToken = createErrorToken(error);
                if (errorToken != null) {
                    tokens.add(errorToken);
                }
            }
            try {
                // Reset before the new list is set, so the next nextToken starts at index 0 of the
                // new stream.
                fCurrentTokenIndex = -1;
                fTokens = findTokensAtRange(document, offset, length, tokens);
            } catch (BadLocationException ex) {
                // The exception is logged, and fTokens keeps the list from the previous range.
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

    }

    /**
     * Creation an error token with error lexical exception error
     * 
     * @param error an instance of {@link LexicalException}
     * @return {@link Token} token tokenise error in a document.
     */
    private static Token createErrorToken(final LexicalException error) {
        final Token token = new Token();
        token.beginLine = error.getErrorLine();
        token.beginColumn = error.getErrorColumn();
        token.endLine = error.getErrorLine();
        token.endColumn = error.getErrorColumn();
        token.image = String.valueOf(error.getCurChar());
        // Integer.MIN_VALUE is not a lexer kind, so createRuleToken can tell this token apart and
        // map it to TOKEN_ERROR.
        token.kind = Integer.MIN_VALUE;

        return token;
    }

    /**
     * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenLength()
     */
    @Override
    public int getTokenLength() {
        int length = 0;
        final Token token = getCurrentToken();
        if (token != null) {
            try {
                // End columns are inclusive, hence the +1. A token on line 1 from column 3 to
                // column 5 gives 4 - 2 + 1 = 3 characters.
                length = getEndOffset(token) - getStartOffset(token) + 1;
            } catch (BadLocationException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

        return length;
    }

    /**
     * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
     */
    @Override
    public int getTokenOffset() {
        // -1 is returned when there is no current token or its offset cannot be resolved.
        int offset = -1;
        final Token token = getCurrentToken();
        if (token != null) {
            try {
                offset = getStartOffset(token);
            } catch (BadLocationException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }

        return offset;
    }

    /**
     * Retrieves the starting offset of the given token
     * 
     * @param token
     * @return the starting offset of the given token
     */
    public int getStartOffset(final Token token) throws BadLocationException {
        // Lexer lines and columns count from 1 and the document's from 0. Line 2, column 4 maps to
        // getLineOffset(1) + 3. This needs the columns to be character counts, which holds because
        // tabs were replaced before lexing.
        return fDocument.getLineOffset(token.beginLine - 1) + token.beginColumn - 1;
    }

    /**
     * Retrieves the ending offset of the given token
     * 
     * @param token
     * @return the ending offset of the given token
     */
    public int getEndOffset(final Token token) throws BadLocationException {
        return fDocument.getLineOffset(token.endLine - 1) + token.endColumn - 1;
    }

    /**
     * @see org.eclipse.jface.text.rules.ITokenScanner#nextToken()
     */
    @Override
    public IToken nextToken() {
        // The index is moved before the token is read, so it ends up pointing at the token being
        // returned. Once past the end, every call gives EOF.
        fCurrentTokenIndex += 1;
        IToken token = null;
        final Token miaToken = getCurrentToken();
        if (miaToken == null) {
            token = createEOFToken();
        } else {
            token = createRuleToken(miaToken);
        }

        return token;
    }

    /**
     * Returns the token at the current index of the token stream or <code>null</code> if one does
     * not exist.
     * 
     * @return token at the current index of the token stream or <code>null</code> if one does not
     *         exist.
     */
    public Token getCurrentToken() {
        Token token = null;
        final List<Token> tokens = getTokens();
        if (fCurrentTokenIndex > -1 && fCurrentTokenIndex < tokens.size()) {
            token = tokens.get(fCurrentTokenIndex);
        }

        return token;
    }

    /**
     * Returns the token stream
     * 
     * @return token stream
     */
    private List<Token> getTokens() {
        if (fTokens == null) {
            fTokens = Collections.emptyList();
        }

        // Callers get a read-only view, so they cannot edit the scanner's stream.
        return Collections.unmodifiableList(fTokens);
    }

    /**
     * Traverse the entire list of tokens and return the section between a particular pair of
     * offsets
     * 
     * @param document
     * @param offset
     * @param length
     * @param allTokens
     * @return unmodifiabletoken section between a particular pair of offset from all list of tokens
     * @throws BadLocationException
     */
    public static List<Token> findTokensAtRange(final IDocument document, final int offset,
            final int length, final List<Token> allTokens) throws BadLocationException {

        List<Token> tokens = new ArrayList<Token>();
        // When the range covers the whole document, the full list is used without filtering. The
        // check compares only the length, not the offset.
        if (document.getLength() != length) {
            tokens = new ArrayList<Token>();
            for (final Token token : allTokens) {
                // The same 1-based to 0-based mapping as getStartOffset, but against the given
                // document rather than fDocument.
                final int tokenOffset = document.getLineOffset(token.beginLine - 1)
                        + token.beginColumn - 1;
                final int tokenEndOffset = document.getLineOffset(token.endLine - 1)
                        + token.endColumn - 1;
                // A token is kept when it overlaps the range, so one that starts before the range
                // or runs past its end is still included.
                if (tokenEndOffset >= offset && tokenOffset < offset + length) {
                    tokens.add(token);
                } else if (!tokens.isEmpty()) {
                    break;
                }
            }
            tokens = Collections.unmodifiableList(tokens);
        } else {
            tokens = allTokens;
        }

        return tokens;
    }

    /**
     * @param miaToken
     * @return token
     */
    private IToken createRuleToken(final Token miaToken) {
        IToken token = null;
        // The case labels are raw lexer kind numbers and must match the kinds RLParser produces.
        // Any kind not listed is mapped to UNDEFINED.
        switch (miaToken.kind) {
            case 0: // EOF
                token = createEOFToken();
                break;
            case 6:
                token = createRuleToken(TOKEN_MULTI_LINE_COMMENT);
                break;
            case 7:
                token = createRuleToken(TOKEN_SINGLE_LINE_COMMENT);
                break;
            case 8:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                token = createRuleToken(TOKEN_CONSTANT);
                break;
            case 9:
            case 34:
            case 37:
                token = createRuleToken(TOKEN_LITERAL_OPERATOR);
                break;
            case 14:
            case 15:
            case 38:
                token = createRuleToken(TOKEN_KEYWORD);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
                token = createRuleToken(TOKEN_LITERAL);
                break;
            case 25:
                token = createRuleToken(TOKEN_STRING_LITERAL);
                break;
            case 26:
                token = createRuleToken(TOKEN_IDENTIFIER);
                break;
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
                token = createRuleToken(TOKEN_PUNCTUATION);
                break;
            case Integer.MIN_VALUE: // lexical error token
                token = createRuleToken(TOKEN_ERROR);
                break;
            default:
                token = createUndefinedToken();
                break;
        }

        return token;
    }

    /**
     * Returns an undefined token.
     * 
     * @return an undefined token.
     */
    private static IToken createUndefinedToken() {
        return org.eclipse.jface.text.rules.Token.UNDEFINED;
    }

    /**
     * Returns an EOF token
     * 
     * @return an EOF token
     */
    private static IToken createEOFToken() {
        return org.eclipse.jface.text.rules.Token.EOF;
    }

    /**
     * Returns the token of the given type.
     * 
     * @param tokenType
     * @return the token of the given type.
     */
    private IToken createRuleToken(final String tokenType) {
        org.eclipse.jface.text.rules.Token token = null;
        // With a content type set, every token carries only that name, so a partitioner sees the
        // whole stream as one content type.
        if (fContentType == null) {
            final Color foreground = fStyleManager.getColor(tokenType);
            final int style = fStyleManager.getStyle(tokenType);
            final Font font = fStyleManager.getFont(tokenType);
            // A token with no colour, style or font carries its type name instead of a
            // TextAttribute.
            if (foreground == null && style == SWT.NORMAL && font == null) {
                // don't construct any attribute
                token = new org.eclipse.jface.text.rules.Token(tokenType);
            } else {
                token = new org.eclipse.jface.text.rules.Token(
                        new TextAttribute(foreground, null, style, font));
            }
        } else {
            token = new org.eclipse.jface.text.rules.Token(fContentType);
        }

        return token;
    }

    /**
     * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(org.eclipse.jface.text.IDocument,
     *      int, int)
     */
    @Override
    public void setRange(final IDocument document, final int offset, final int length) {
        if (fDocument != document) {
            fDocument = document;
        }
        // Tokens are recomputed on every call, even when the document has not changed.
        computeTokens(document, offset, length);
    }

    /**
     * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setPartialRange(org.eclipse.jface
     *      .text.IDocument, int, int, java.lang.String, int)
     */
    @Override
    public void setPartialRange(final IDocument document, final int offset, final int length,
            final String contentType,
            @SuppressWarnings("unused") final int partitionOffset) {
        // partition information is ignored
        setRange(document, offset, length);
    }

}
