/*
 * Renders category nodes in a JFace viewer as a name with an optional count of contained elements,
 * a colour and a status-decorated icon. getNumber counts elements against the package filter, and
 * that count feeds both the label text and the colour choice. The error status from
 * GenerationViewUtils takes precedence over the count when picking the colour, and it also selects
 * the icon decoration. update serves plain cell rendering, while getStyledText and getImage serve
 * a delegating styled provider. With an empty package list nothing matches, so every count is
 * zero.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;

public class CategoryLabelProvider extends CellLabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    /**
     * When false, getLabel never appends the count, but the count still drives the colour.
     */
    private final boolean fShowCount;

    /**
     * An action or scenario is counted only if its package is in this list; the list is created
     * empty on first read if it was never set.
     */
    private List<Package> fPackages;

    /**
     * Only stored and returned by its accessors; no rendering step in this class reads it.
     */
    private MetaObjectFacade fMetaObject;

    public CategoryLabelProvider(boolean showCount) {
        super();
        this.fShowCount = showCount;
    }

    public List<Package> getPackages() {
        // A null list, including one passed to setPackages, is replaced by a fresh empty list.
        // Callers therefore always get a mutable list, and anything added to it takes effect on
        // the next render.
        if (fPackages == null) {
            fPackages = new ArrayList<>();
        }
        return this.fPackages;
    }

    private static ErrorStatus getErrorStatus(Category category,
            List<Package> packages) {
        return GenerationViewUtils.getErrorStatus(category, packages);
    }

    private static Color getForegroundColor(Display display, Category category,
            int nbActions, List<Package> packages) {
        final ErrorStatus eStatus = getErrorStatus(category, packages);
        Color result = null;
        // Error and Warning win over emptiness: a category with 5 counted elements but an Error
        // status still shows the error colour.
        switch (eStatus) {
            case Error:
                result = GenerationViewUtils.getColorTextError();
                break;
            case Warning:
                result = GenerationViewUtils.getColorTextWarning();
                break;

            default:
                // Example: with no error, 0 counted elements gives the dimmed empty colour, and 2
                // gives the normal list foreground.
                if (nbActions > 0) {
                    result = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
                } else {
                    result = GenerationViewUtils.getColorTextEmpty();
                }
                break;
        }
        return result;
    }

    /**
     * @return the metaObject
     */
    public MetaObjectFacade getMetaObject() {
        return fMetaObject;
    }

    /**
     * @param newPackages the packages to set
     */
    public void setPackages(List<Package> newPackages) {
        fPackages = newPackages;

    }

    /**
     * @param aMetaObject the metaObject to set
     */
    public void setMetaObject(MetaObjectFacade aMetaObject) {
        fMetaObject = aMetaObject;

    }

    public boolean isShowContainedElementsCount() {
        return fShowCount;
    }

    /**
     * Counts the non-removed actions (properties excluded) and scenarios of
     * the category that belong to the packages.
     */
    private int getNumber(Category value) {
        int nbActions = 0;
        for (final MOFAction action : value.getActions()) {
            // Example: 3 non-removed actions in a listed package, one of them a property, plus 1
            // matching scenario and 1 removed action, gives 2 + 1 = 3.
            if (!action.isRemoved() && getPackages().contains(action.getPackage())) {
                if (!action.isProperty()) {
                    nbActions++;
                }
            }
        }
        for (final Scenario scenario : value.getScenarios()) {
            if (!scenario.isRemoved() && getPackages().contains(scenario.getPackage())) {
                nbActions++;
            }
        }
        return nbActions;
    }

    private String getLabel(final Category category, int nbActions) {
        final StringBuilder builder = new StringBuilder();
        builder.append(category.getName());
        // Example: category "IO" with 3 counted elements gives "IO(3)", with no space; with a
        // count of 0 or the flag off it stays "IO".
        if (isShowContainedElementsCount() && nbActions > 0) {
            builder.append('(');
            builder.append(nbActions);
            builder.append(')');
        }
        return builder.toString();
    }

    /* (non-Javadoc)
     * @see CellLabelProvider#update(ViewerCell)
     */
    @Override
    public void update(ViewerCell cell) {
        final Category category = (Category) cell.getElement();
        // Computed once and shared by the label and the colour, so both reflect the same number.
        final int nbActions = getNumber(category);
        cell.setText(getLabel(category, nbActions));
        // The cell's own control supplies the Display used to look up the system colour.
        cell.setForeground(getForegroundColor(cell.getControl().getDisplay(),
                category, nbActions, fPackages));
        cell.setImage(getImage(category));
        cell.setFont(GenerationViewUtils.getFontCategory());
    }

    /* (non-Javadoc)
     * @see IStyledLabelProvider#getStyledText(Object)
     */
    @Override
    public StyledString getStyledText(Object element) {
        final StyledString text = new StyledString();
        final Category category = (Category) element;
        final int nbActions = getNumber((Category) element);
        // Unlike update, this styler colours by count only and ignores the error status.
        text.append(getLabel(category, nbActions), new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                if (nbActions > 0) {
                    // Display.getCurrent() is non-null only on the UI thread, so this styler is
                    // expected to run there.
                    textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
                } else {
                    textStyle.foreground = GenerationViewUtils.getColorTextEmpty();
                }
            }
        });
        return text;

    }

    /* (non-Javadoc)
     * @see IStyledLabelProvider#getImage(Object)
     */
    @Override
    public Image getImage(Object element) {
        // The same category icon is used for every category; only the status decoration varies.
        return GenerationImageUtils.getImage("icons/full/eview16/category.gif",
                getErrorStatus((Category) element, fPackages));
    }

}
