/*
 * Supplies token colors and fonts from the service-editor theme, falling back to the fixed colors
 * of DefaultSourceStyleManager when the theme gives none; ISourceStyleManager.DEFAULT is an
 * instance of this class. Each token kind maps to a theme key built from THEME_PREFIX. That key is
 * looked up in the current edition theme's color or font registry on every call, so theme changes
 * apply without rebuilding the manager. Font styles are inherited unchanged from the superclass.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Source style manager based on the theme associated with the service editor
 */
public class UserSourceStyleManager extends DefaultSourceStyleManager {

    /**
     * Keys under this prefix must match the theme's color and font definitions; keyword and
     * reserved-function tokens share the reservedWords keys, and literal and symbolic operators
     * share the operators keys.
     */
    private static final String THEME_PREFIX = "com.mia.studio.transformation.themes.serviceEditor";
    public static final String COLOR_OPERATOR = THEME_PREFIX + ".color.operators";
    public static final String COLOR_SINGLE_LINE_COMMENT = THEME_PREFIX + ".color.singleLineComment";
    public static final String COLOR_MULTI_LINE_COMMENT = THEME_PREFIX + ".color.multiLineComment";
    public static final String COLOR_CONSTANT = THEME_PREFIX + ".color.constant";
    public static final String COLOR_STRING_LITERAL = THEME_PREFIX + ".color.stringLiteral";
    public static final String COLOR_RESERVED_WORD = THEME_PREFIX + ".color.reservedWords";

    public static final String FONT_OPERATOR = THEME_PREFIX + ".font.operators";
    public static final String FONT_SINGLE_LINE_COMMENT = THEME_PREFIX + ".font.singleLineComment";
    public static final String FONT_MULTI_LINE_COMMENT = THEME_PREFIX + ".font.multiLineComment";
    public static final String FONT_CONSTANT = THEME_PREFIX + ".font.constant";
    public static final String FONT_STRING_LITERAL = THEME_PREFIX + ".font.stringLiteral";
    public static final String FONT_RESERVED_WORD = THEME_PREFIX + ".font.reservedWords";

    /*
     * Constructor.
     */
    public UserSourceStyleManager() {

    }

    @Override
    public Color getColor(String elementType) {
        // Types with no theme key, such as identifiers or punctuation, stay null here and go to
        // the superclass, which also has no color for them.
        Color color = null;
        if (ITokenConstants.TOKEN_SINGLE_LINE_COMMENT.equals(elementType)) {
            color = getThemeColor(COLOR_SINGLE_LINE_COMMENT);
        } else if (ITokenConstants.TOKEN_MULTI_LINE_COMMENT.equals(elementType)) {
            color = getThemeColor(COLOR_MULTI_LINE_COMMENT);
        } else if (ITokenConstants.TOKEN_CONSTANT.equals(elementType)) {
            color = getThemeColor(COLOR_CONSTANT);
        } else if (ITokenConstants.TOKEN_LITERAL_OPERATOR.equals(elementType) 
                || ITokenConstants.TOKEN_SYMBOLIC_OPERATOR.equals(elementType)) {
            color = getThemeColor(COLOR_OPERATOR);
        } else if (ITokenConstants.TOKEN_KEYWORD.equals(elementType) 
                || ITokenConstants.TOKEN_RESERVED_FUNCTION.equals(elementType)) {
            color = getThemeColor(COLOR_RESERVED_WORD);
        } else if (ITokenConstants.TOKEN_STRING_LITERAL.equals(elementType)) {
            color = getThemeColor(COLOR_STRING_LITERAL);
        }
        // A null from the theme registry, for instance for a key the theme does not define, falls
        // back to the fixed RGB color for the same type.
        if(color == null) {
            color = super.getColor(elementType);
        }
        return color;
    }

    private static Color getThemeColor(String elementId) {
        // Looked up fresh on each call rather than cached, so the result follows whichever theme
        // is active at that moment.
        return TransformationViewHelper.getEditionTheme().getColorRegistry().get(elementId);
    }

    private static org.eclipse.swt.graphics.Font getThemeFont(String elementId) {
        return TransformationViewHelper.getEditionTheme().getFontRegistry().get(elementId);
    }

    @Override
    public Font getFont(String elementType) {
        Font color = null;
        if (ITokenConstants.TOKEN_SINGLE_LINE_COMMENT.equals(elementType)) {
            color = getThemeFont(FONT_SINGLE_LINE_COMMENT);
        } else if (ITokenConstants.TOKEN_MULTI_LINE_COMMENT.equals(elementType)) {
            color = getThemeFont(FONT_MULTI_LINE_COMMENT);
        } else if (ITokenConstants.TOKEN_CONSTANT.equals(elementType)) {
            color = getThemeFont(FONT_CONSTANT);
        } else if (ITokenConstants.TOKEN_LITERAL_OPERATOR.equals(elementType) 
                || ITokenConstants.TOKEN_SYMBOLIC_OPERATOR.equals(elementType)) {
            color = getThemeFont(FONT_OPERATOR);
        } else if (ITokenConstants.TOKEN_KEYWORD.equals(elementType) 
                || ITokenConstants.TOKEN_RESERVED_FUNCTION.equals(elementType)) {
            color = getThemeFont(FONT_RESERVED_WORD);
        } else if (ITokenConstants.TOKEN_STRING_LITERAL.equals(elementType)) {
            color = getThemeFont(FONT_STRING_LITERAL);
        }
        // The superclass returns null for every type, so this fallback still yields null and the
        // caller gets no font.
        if(color == null) {
            color = super.getFont(elementType);
        }
        return color;
    }

}
