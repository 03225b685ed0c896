/*
 * Defines the element-type keys shared by the style managers and whatever produces tokens, plus an
 * int marker for error tokens.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

/**
 * The source token constants interface.
 */
public interface ITokenConstants {
    
    /**
     * Each key is the interface's fully qualified name plus a suffix, so keys cannot clash with
     * other string keys; the shown code always compares them with equals, never by identity.
     */
    public static final String TOKEN_ERROR = ITokenConstants.class.getName() + ".elementTypeError"; //$NON-NLS-1$
    public static final String TOKEN_LITERAL = ITokenConstants.class.getName() + ".elementTypeLiteral"; //$NON-NLS-1$
    public static final String TOKEN_STRING_LITERAL = ITokenConstants.class.getName() + ".elementTypeStringLiteral"; //$NON-NLS-1$
    public static final String TOKEN_CONSTANT = ITokenConstants.class.getName() + ".elementTypeConstant"; //$NON-NLS-1$
    public static final String TOKEN_LITERAL_OPERATOR = ITokenConstants.class.getName() + ".elementTypeLiteralOperator"; //$NON-NLS-1$
    public static final String TOKEN_SINGLE_LINE_COMMENT = ITokenConstants.class.getName() + ".elementTypeSingleLineComment"; //$NON-NLS-1$
    public static final String TOKEN_MULTI_LINE_COMMENT = ITokenConstants.class.getName() + ".elementTypeMultiLineComment"; //$NON-NLS-1$
    public static final String TOKEN_SYMBOLIC_OPERATOR = ITokenConstants.class.getName() + ".elementTypeSymbolicOperator"; //$NON-NLS-1$
    public static final String TOKEN_RESERVED_FUNCTION = ITokenConstants.class.getName() + ".elementTypeReservedFunction"; //$NON-NLS-1$
    public static final String TOKEN_PUNCTUATION = ITokenConstants.class.getName() + ".elementTypePunctuation"; //$NON-NLS-1$
    public static final String TOKEN_KEYWORD = ITokenConstants.class.getName() + ".elementTypeKeyword"; //$NON-NLS-1$
    public static final String TOKEN_IDENTIFIER = ITokenConstants.class.getName() + ".elementTypeIdentifier"; //$NON-NLS-1$
    
    /**
     * -0x80000000 equals Integer.MIN_VALUE, the smallest int value.
     */
    public static final int ERROR_TOKEN_KIND = -0x80000000;
}
