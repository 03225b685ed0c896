package com.mia.studio.common.ui.jface.internal.navigator.model;

import com.mia.studio.common.core.internal.utils.IErrorStatusAware;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Common contract for every navigator tree element, plus shared label stylers and separators.
 */
public interface Node extends IErrorStatusAware {

    /**
     * Style used on resources that are not present anymore in the workspace.
     */
    final static StyledString.Styler REMOVED_STYLE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle textStyle) {
            textStyle.strikeout = true;
            // Colours come from the workbench display, so the stylers assume a running workbench
            // and must be applied on the UI thread.
            textStyle.strikeoutColor = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_RED);
        }
    };

    /**
     * Style used on elements that are not mutable.
     */
    final static StyledString.Styler GRAY_STYLE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle textStyle) {
            textStyle.foreground = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_DARK_GRAY);
        }

    };

    /**
     * Style used on elements that have errors.
     */
    final static StyledString.Styler ERROR_STYLE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle textStyle) {
            textStyle.foreground = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_RED);
        }

    };

    /**
     * Style used on elements that are coming from a compatibility plugin.
     */
    static final StyledString.Styler SYSTEM_STYLE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle textStyle) {
            textStyle.foreground = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_DARK_GRAY);
        }
    };

    /**
     * Style used on inherited elements that are not present in a more derived
     * resource; displayed with a strikethrough style.
     */
    static final StyledString.Styler STRIKEOUT_STYLE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle textStyle) {
            textStyle.strikeout = true;
            textStyle.strikeoutColor = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_BLACK);
        }
    };

    /**
     * Style used on folders when are moved to the Inherited section and not
     * managed through the navigator
     */
    static final StyledString.Styler BOLD_STYLE = new StyledString.Styler() {
        private Font boldFont;

        @Override
        public void applyStyles(final TextStyle textStyle) {
            // A single Font is created on first use and reused, and nothing shown disposes it.
            // The height is 8 points.
            if (boldFont == null) {
                FontData fd = new FontData();
                fd.setStyle(SWT.BOLD);
                fd.setHeight(8);
                boldFont = new Font(Display.getDefault(), fd);
            }
            textStyle.font = boldFont;
            textStyle.foreground = PlatformUI.getWorkbench().getDisplay()
                    .getSystemColor(SWT.COLOR_DARK_MAGENTA);
        }
    };

    /**
     * Separator placed between parts of a node label.
     */
    public final static String DASH = " - "; //$NON-NLS-1$

    /**
     * Prefix placed before the name of an extended element in a label.
     */
    public final static String EXTENDS = "extends "; //$NON-NLS-1$

    /**
     * 
     * @return the parent node of this node or <code>null</code> if the parent
     *         does not exist
     */
    Node getParent();

    /**
     * 
     * @return the image to display for this element
     */
    Image getImage();

    /**
     * 
     * @return the label of the node
     */
    StyledString getLabel();

    /**
     * Method called by all node instances to dispatch the visitor instance
     * 
     * @param visitor
     * @return a flag indicating if the visitor accepts the node
     */
    boolean accept(NodeVisitor visitor);

    /**
     * 
     * @return the IProject where this node is contained if any, or
     *         <code>null</code> if this node is not contained in a IProject.
     */
    public IProject getProject();

    /**
     * 
     * @return the IPath where the underlying resource of the node is located
     *         unless the element is a directory, in this case the returned file
     *         is a reference of some file of the directory
     */
    public IPath getLocation();

    /**
     * 
     * @return the underlying resource
     */
    public IResource getResource();

    /**
     * Adapts the file store of the node's resource.
     * 
     * @param requiredClass
     *            the type to adapt to
     * @return the adapted object, or null when the store cannot be adapted; nodes with no
     *         resource have no store and adapt to nothing
     */
    default <T> T adaptFromStore(Class<T> requiredClass) {
        return null;
    }

    /**
     * Refreshes the node
     */
    void refresh();
}
