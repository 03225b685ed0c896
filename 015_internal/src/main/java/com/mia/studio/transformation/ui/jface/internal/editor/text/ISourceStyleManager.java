package com.mia.studio.transformation.ui.jface.internal.editor.text;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * The source style manager interface.
 */
public interface ISourceStyleManager {

    /** DEFAULT used to load the theme based style manager */
    public static final ISourceStyleManager DEFAULT = new UserSourceStyleManager();
    
    /*
     * Methods
     */
    
    /**
     * Get color used for specific text element.
     */
    public Color getColor(String elementType);

    /**
     * Get font style used for specific text element.
     */
    public int getStyle(String elementType);

    /**
     * Get font used for specific text element.
     */
    public Font getFont(String elementType);

}
