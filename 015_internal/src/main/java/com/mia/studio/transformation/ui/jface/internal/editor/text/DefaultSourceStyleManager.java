/*
 * Supplies fixed syntax-highlighting colors and font styles for token element types, keyed by the
 * string constants in ITokenConstants. getColor maps each highlighted token kind to an RGB triple
 * and fetches it through the static getColor(int, int, int). That method creates each color once
 * in the shared JFace color registry and reuses it afterwards. getStyle maps token kinds to style
 * bits, and getFont gives no font at all.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Source style manager for service editor
 */
public class DefaultSourceStyleManager implements ISourceStyleManager {

    /*
     * Constructor.
     */
    public DefaultSourceStyleManager() {
 
    }

    @Override
    public org.eclipse.swt.graphics.Color getColor(String elementType) {
        // Stays null for any type not matched below, such as identifiers, punctuation, errors,
        // plain literals or a null argument, so callers must accept a missing color.
        org.eclipse.swt.graphics.Color color = null;
        if (ITokenConstants.TOKEN_SINGLE_LINE_COMMENT.equals(elementType)) {
            color = getColor(63, 163, 198);
        } else if (ITokenConstants.TOKEN_MULTI_LINE_COMMENT.equals(elementType)) {
            color = getColor(33, 164, 39);
        } else if (ITokenConstants.TOKEN_CONSTANT.equals(elementType)) {
            color = getColor(225, 65, 195);
        } else if (ITokenConstants.TOKEN_LITERAL_OPERATOR.equals(elementType) 
                || ITokenConstants.TOKEN_SYMBOLIC_OPERATOR.equals(elementType)) {
            color = getColor(89, 60, 203);
        } else if (ITokenConstants.TOKEN_KEYWORD.equals(elementType) 
                || ITokenConstants.TOKEN_RESERVED_FUNCTION.equals(elementType)) {
            color = getColor(31, 35, 255);
        } else if (ITokenConstants.TOKEN_STRING_LITERAL.equals(elementType)) {
            color = getColor(132, 64, 203);
        }
        return color;
    }

    public static org.eclipse.swt.graphics.Color getSystemColor(int color) {
        return PlatformUI.getWorkbench().getDisplay().getSystemColor(color);
    }

    public static org.eclipse.swt.graphics.Color getColor(int red, int green, int blue) {
        // The registry key joins the interface name and the three components, e.g. (63, 163, 198)
        // gives the ISourceStyleManager class name followed by "-63_163_198", so each distinct RGB
        // is registered only once.
        String symbolicName = String.format("%s-%d_%d_%d", ISourceStyleManager.class.getName(), red, green, blue); //$NON-NLS-1$
        ColorRegistry registry = JFaceResources.getColorRegistry();
        if (!registry.hasValueFor(symbolicName)) {
            registry.put(symbolicName, new RGB(red, green, blue));
        }
        // The registry owns the returned color, and repeated calls with the same components return
        // the same registered instance.
        return registry.get(symbolicName);
    }
    
    @Override
    public int getStyle(String elementType) {
        int style = SWT.NORMAL;
        if (ITokenConstants.TOKEN_LITERAL_OPERATOR.equals(elementType)) {
            style = SWT.ITALIC;
        } else if (ITokenConstants.TOKEN_KEYWORD.equals(elementType) 
                || ITokenConstants.TOKEN_RESERVED_FUNCTION.equals(elementType)) {
            style = SWT.BOLD;
        } else if (ITokenConstants.TOKEN_LITERAL_OPERATOR.equals(elementType)) {
            style = SWT.BOLD;
        } else if (ITokenConstants.TOKEN_STRING_LITERAL.equals(elementType)) {
            style = SWT.BOLD;
        } else if (ITokenConstants.TOKEN_ERROR.equals(elementType)) {
            // TextAttribute.UNDERLINE is a text-attribute style bit rather than an SWT font style,
            // so error tokens are underlined instead of drawn in another face.
            style = TextAttribute.UNDERLINE;
        }
        return style;
    }

    @Override
    public Font getFont(String elementType) {
        return null;
    }
}
