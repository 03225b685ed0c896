/*
 * Feeds a tree viewer with action kind labels as top-level nodes and, beneath them, the children
 * that PkgFsUtils finds under the given view configuration. inputChanged sets the top-level items
 * from a string array or list, falling back to the five default kind labels when none result.
 * getChildren and hasChildren both query PkgFsUtils, with different limits. getParent maps a
 * scenario or action back to its kind label by testing selectors in a fixed order, or to its owner
 * for a property.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.generation.core.internal.fs.util.IActionSelector;
import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.core.internal.fs.util.PkgFsUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;

public class ActionsContentProvider implements ITreeContentProvider {

    /**
     * These labels are also the parent values returned by getParent, so the two must use the same
     * strings.
     */
    public static final String[] DEFAULT_INPUT =
            { "Scenarios", "File Templates", "Text Templates", "Macros", "Services" };

    private Object[] fInput;

    private final IActionViewConfig fConfig;

    public ActionsContentProvider( IActionViewConfig viewConfig ) {
        super();
        Assert.isNotNull(viewConfig);
        this.fConfig = viewConfig;
    }

    @Override
    public void dispose() {
        // Nothing to do
    }

    /**
     * Lets subclasses replace the top-level items directly, without the default fallback applied
     * in inputChanged.
     */
    protected void basicSetInput( Object[] input ) {
        this.fInput = input;
    }

    protected IActionViewConfig getConfig() {
        return this.fConfig;
    }

    // Falls back to the default kinds when the input is missing or empty
    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
        if (newInput instanceof String[]) {
            // Any other input type keeps the previous top-level items; if there were none, the
            // check below installs the defaults.
            this.fInput = (String[]) newInput;
        } else if (newInput instanceof List<?>) {
            this.fInput = ((List<?>) newInput).toArray();
        }
        if (this.fInput == null || this.fInput.length == 0) {
            this.fInput = DEFAULT_INPUT;
        }
    }

    @Override
    public Object[] getElements( Object inputElement ) {
        // List.toArray returns a fresh array, so the viewer cannot alter the stored input through
        // it.
        return Arrays.asList(this.fInput).toArray();
    }

    @Override
    public Object[] getChildren( Object parentElement ) {
        // The full child query uses a limit of -1; hasChildren makes the same call with a limit of
        // 1.
        return PkgFsUtils.getChildren(this.fConfig, parentElement, -1);
    }

    @Override
    public Object getParent( Object element ) {
        Object parent = null;
        if (element instanceof Scenario) {
            parent = "Scenarios";
        } else if (element instanceof MOFAction) {
            MOFAction action = (MOFAction) element;

            // Selectors are tried in this order, so an action accepted by several gets the first
            // matching label; for example, one passing both the service and macro selectors is
            // placed under Services.
            if (IActionSelector.FILE_TEMPLATE_SELECTOR.validate(action)) {
                parent = "File Templates";
            } else if (IActionSelector.TEXT_TEMPLATE_SELECTOR.validate(action)) {
                parent = "Text Templates";
            } else if (IActionSelector.SERVICE_SELECTOR.validate(action)) {
                parent = "Services";
            } else if (IActionSelector.MACRO_SELECTOR.validate(action)) {
                parent = "Macros";
            } else if (action.isProperty()) {
                // A property matching no selector has its owner as parent; any other element
                // yields null.
                parent = action.getOwner();
            }
        }
        return parent;
    }

    // Return true if the element has more elements to display
    @Override
    public boolean hasChildren( Object parentElement ) {
        // Uses a limit of 1 instead of -1; a node is expandable as soon as at least one child
        // comes back.
        Object[] children = PkgFsUtils.getChildren(this.fConfig, parentElement, 1);
        if (children.length > 0) {
            return true;
        }
        return false;
    }
}
