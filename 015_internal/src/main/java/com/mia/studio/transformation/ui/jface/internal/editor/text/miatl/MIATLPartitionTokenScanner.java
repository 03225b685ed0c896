package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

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

import scriptor.trans.rules.miatl.io.LexicalException;
import scriptor.trans.rules.miatl.io.MIAGeneratedParserConstants;
import scriptor.trans.rules.miatl.io.MIAParser;
import scriptor.trans.rules.miatl.io.Token;
import scriptor.trans.rules.miatl.io.TokenMgrError;

/**
 * A {@link IPartitionTokenScanner} implementation for MIATL content.
 * 
 */
public class MIATLPartitionTokenScanner implements IPartitionTokenScanner, MIAGeneratedParserConstants, ITokenConstants {

    /**
     * The used source style manager
     */
    private final ISourceStyleManager fStyleManager;

    /**
     * The content type of tokens created by this scanner
     */
    private final String fContentType;

    /**
     * The parser tokens
     */
    private List<Token> fTokens;

    private IDocument fDocument;

    private int fCurrentTokenIndex;

    /**
     * Default empty ctor
     */
    public MIATLPartitionTokenScanner() {
        this(ISourceStyleManager.DEFAULT, null);
    }

    /**
     * Ctor
     * 
     * @param sourceStyleManager
     *            the given source style manager
     * @param contentType
     *            the given content type
     */
    public MIATLPartitionTokenScanner(ISourceStyleManager sourceStyleManager, String contentType) {
        fStyleManager = sourceStyleManager;
        fContentType = contentType;
    }

    /**
     * Ctor using a {@link DefaultSourceStyleManager}
     * 
     * @param contentType
     *            the given content type
     */
    public MIATLPartitionTokenScanner(String contentType) {
        this(new DefaultSourceStyleManager(), contentType);
    }

    /**
     * This lexes the whole document on every range request, then keeps only the tokens that overlap
     * the range. The lock keeps fTokens and fCurrentTokenIndex consistent across threads.
     */
    private void computeTokens(IDocument document, int offset, int length) {
        synchronized (this) {
            String source = document.get();
            List<Token> tokens = new ArrayList<Token>();

            try {
                // Tabs are replaced by single spaces so that parser columns match document
                // character offsets. A tab could otherwise be counted as several columns.
                MIAParser.parseTokens(source.replace('\t', ' '), tokens);
            }
            catch (TokenMgrError ex) {
                LexicalException error = new LexicalException(ex);
                Token errorToken = createErrorToken(error);
                if (errorToken != null) {
                    tokens.add(errorToken);
                }
            }

            try {
                // The index is reset before the token list changes, so the first nextToken call
                // returns token 0.
                fCurrentTokenIndex = -1;
                fTokens = findTokensAtRange(document, offset, length, tokens);
            }
            catch (BadLocationException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }
    }

    private static Token createErrorToken(LexicalException error) {
        Token token = new Token();

        token.beginLine = error.getErrorLine();
        token.beginColumn = error.getErrorColumn();
        token.endLine = error.getErrorLine();
        token.endColumn = error.getErrorColumn();
        token.image = String.valueOf(error.getCurChar());
        // MIN_VALUE cannot collide with parser token kinds, and createRuleToken maps it to the
        // error style.
        token.kind = Integer.MIN_VALUE;

        return token;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenLength()
     */
    @Override
    public int getTokenLength() {
        int length = 0;
        Token token = getCurrentToken();
        if (token != null) {
            try {
                // Parser end columns are inclusive, so 1 is added. For a token starting at offset
                // 10 and ending at offset 12, the length is 3.
                length = getEndOffset(token) - getStartOffset(token) + 1;
            }
            catch (BadLocationException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }
        return length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
     */
    @Override
    public int getTokenOffset() {
        int offset = -1;
        Token token = getCurrentToken();
        if (token != null) {
            try {
                offset = getStartOffset(token);
            }
            catch (BadLocationException ex) {
                MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
            }
        }
        return offset;
    }

    /**
     * Gets the start offset for the given parser token
     * 
     * @param token
     *            the given parser token
     * @return the zero based start offset for the given parser token
     * @throws BadLocationException
     */
    public int getStartOffset(Token token) throws BadLocationException {
        // convert from parser (one based) to document (zero based)
        return fDocument.getLineOffset(token.beginLine - 1) + token.beginColumn - 1;
    }

    /**
     * Gets the end offset for the given parser token
     * 
     * @param token
     *            the given parser token
     * @return the zero based end offset for the given parser token
     * @throws BadLocationException
     */
    public int getEndOffset(Token token) throws BadLocationException {
        // convert from parser (one based) to document (zero based)
        return fDocument.getLineOffset(token.endLine - 1) + token.endColumn - 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.rules.ITokenScanner#nextToken()
     */
    @Override
    public IToken nextToken() {
        fCurrentTokenIndex++;
        IToken token = null;

        Token miaToken = getCurrentToken();

        if (miaToken == null) {
            // EOF
            token = createEOFToken();
        }
        else {
            token = createRuleToken(miaToken);
        }

        return token;
    }

    /**
     * Gets the current parser token
     * 
     * @return the current parser token, or <code>null</code> if there is none
     */
    public Token getCurrentToken() {
        Token token = null;
        List<Token> tokens = getParserTokens();
        if ((fCurrentTokenIndex > -1) && (fCurrentTokenIndex < tokens.size())) {
            token = tokens.get(fCurrentTokenIndex);
        }

        return token;
    }

    /**
     * Gets the parser tokens of the current range
     * 
     * @return an unmodifiable list of the parser tokens
     */
    public List<Token> getParserTokens() {
        if (fTokens == null) {
            // default to empty
            fTokens = Collections.emptyList();
        }

        return Collections.unmodifiableList(fTokens);
    }

    /**
     * Find the tokens at the given document range
     * 
     * @param document
     *            the given document
     * @param offset
     *            the given offset
     * @param length
     *            the given length
     * @param allTokens
     *            all tokens to be processed against
     */
    public static List<Token> findTokensAtRange(IDocument document, int offset, int length, List<Token> allTokens)
            throws BadLocationException {
        List<Token> tokens = new ArrayList<Token>();

        // When the requested length equals the whole document, all tokens are used without
        // filtering.
        if (document.getLength() != length) {
            tokens = new ArrayList<Token>();

            for (Token token : allTokens) {
                // convert from parser (one based) to document (zero based)
                int startOffset = document.getLineOffset(token.beginLine - 1) + token.beginColumn - 1;
                int endOffset = document.getLineOffset(token.endLine - 1) + token.endColumn - 1;

                // A token that overlaps the range is kept, even one starting before it. Tokens are
                // assumed to be in document order, so the first one found outside the range after
                // a match ends the search.
                if ((endOffset >= offset) && (startOffset < (offset + length))) {
                    tokens.add(token);
                }
                else if (!tokens.isEmpty()) {
                    break;
                }
            }

            tokens = Collections.unmodifiableList(tokens);
        }
        else {
            tokens = allTokens;
        }

        return tokens;
    }

    /**
     * Creates the rule token
     * 
     * @param miaToken
     *            the given MIA Token
     * @return a newly created rule token
     */
    private IToken createRuleToken(Token miaToken) {
        IToken token = null;

        // These numbers are parser token kinds, and each group is mapped to one style category.
        switch (miaToken.kind) {
            case Integer.MIN_VALUE: {
                // lexical error token
                token = createRuleToken(TOKEN_ERROR);
                break;
            }
            case 0: {
                token = createEOFToken();
                break;
            }
            case 6: {
                token = createRuleToken(TOKEN_MULTI_LINE_COMMENT);
                break;
            }
            case 7: {
                token = createRuleToken(TOKEN_SINGLE_LINE_COMMENT);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                token = createRuleToken(TOKEN_CONSTANT);
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19: {
                token = createRuleToken(TOKEN_LITERAL);
                break;
            }
            case 20: {
                token = createRuleToken(TOKEN_STRING_LITERAL);
                break;
            }
            case 22:
            case 29: {
                token = createRuleToken(TOKEN_KEYWORD);
                break;
            }
            case 23:
            case 24:
            case 25:
            case 26:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                token = createRuleToken(TOKEN_RESERVED_FUNCTION);
                break;
            }
            case 27:
            case 28:
            case 51:
            case 53: {
                token = createRuleToken(TOKEN_LITERAL_OPERATOR);
                break;
            }
            case 38: {
                token = createRuleToken(TOKEN_IDENTIFIER);
                break;
            }
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47: {
                token = createRuleToken(TOKEN_PUNCTUATION);
                break;
            }
            case 48:
            case 49:
            case 50: {
                token = createRuleToken(TOKEN_SYMBOLIC_OPERATOR);
                break;
            }

            default: {
                token = createUndefinedToken();
                break;
            }
        }

        return token;
    }

    private static IToken createUndefinedToken() {
        return org.eclipse.jface.text.rules.Token.UNDEFINED;
    }

    private static IToken createEOFToken() {
        return org.eclipse.jface.text.rules.Token.EOF;
    }

    private IToken createRuleToken(String tokenType) {
        final IToken token;
        // With a content type, every token becomes a partition token of that type. Without one,
        // tokens carry styling for presentation.
        if (null == fContentType) {
            Color color = fStyleManager.getColor(tokenType);
            int style = fStyleManager.getStyle(tokenType);
            Font font = fStyleManager.getFont(tokenType);

            // When no style is defined, the token carries just its type name, so the viewer falls
            // back to the default style.
            if ((color == null) && (style == SWT.NONE) && (font == null)) {
                token = new org.eclipse.jface.text.rules.Token(tokenType);
            }
            else {
                token = new org.eclipse.jface.text.rules.Token(new TextAttribute(color, null, style, font));
            }
        }
        else {
            token = new org.eclipse.jface.text.rules.Token(fContentType);
        }

        return token;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(IDocument, int, int)
     */
    public void setRange(IDocument document, int offset, int length) {
        if (fDocument != document) {
            fDocument = document;
        }

        computeTokens(document, offset, length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setPartialRange(org.eclipse.jface.text.IDocument, int, int,
     *      java.lang.String, int)
     */
    public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
        // Partial re-scans are not supported, so the whole range is always re-tokenized.
        setRange(document, offset, length);
    }
}
