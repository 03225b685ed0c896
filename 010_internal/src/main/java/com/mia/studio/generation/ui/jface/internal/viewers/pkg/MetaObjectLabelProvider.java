/*
 * Renders meta-object and package nodes of the meta-object tree. A meta-object facade gets its
 * meta-object name plus a count of actions and scenarios in the configured packages. Its colour
 * follows the error status from GenerationViewUtils first and then that count, and its icon is the
 * classifier image decorated with the status. EPackage nodes show only their name, in the package
 * font, with no image. update drives cell rendering, while getStyledText and getImage serve a
 * delegating styled provider; both paths recompute the count through getNumber on each call.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;

/**
 * Label Provider for Meta-Objects.
 *
 */
public class MetaObjectLabelProvider extends StyledCellLabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    /**
     * Used both to filter the count and to compute the error status; a null value reads as an
     * empty immutable list.
     */
    private List<Package> packages;

    private ErrorStatus getErrorStatus(final MetaObjectFacade meta) {
        return GenerationViewUtils.getErrorStatus(meta, getPackages());
    }

    private Color getForegroundColor(final Display display,
            final MetaObjectFacade meta, int nbActions) {
        final ErrorStatus eStatus = getErrorStatus(meta);
        Color result = null;
        // The status wins over the count: a facade with actions but an Error status still shows
        // the error colour.
        switch (eStatus) {
            case Error:
                result = GenerationViewUtils.getColorTextError();
                break;
            case Warning:
                result = GenerationViewUtils.getColorTextWarning();
                break;

            default:
                // Example: with no error, 0 counted elements gives the dimmed empty colour, and 4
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
     * @return the packages.
     */
    public List<Package> getPackages() {
        if (this.packages == null) {
            // With no packages set, nothing is counted, so every facade without an error or
            // warning status shows the empty colour.
            this.packages = Collections.emptyList();
        }
        return this.packages;
    }

    /**
     * @param packages the packages to set.
     */
    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }

    private int getNumber(MetaObjectFacade meta) {
        int nbActions = 0;
        // count actions for this class
        for (final MOFAction action : meta.getActions()) {
            // Example: 2 actions in a listed package, one of them a property, plus 2 matching
            // scenarios gives 1 + 2 = 3.
            if (getPackages().contains(action.getPackage())) {
                if (!action.isProperty())
                    nbActions = nbActions + 1;
            }
        }
        // count scenarios for this class
        for (final Scenario scenario : meta.getScenarios()) {
            if (getPackages().contains(scenario.getPackage())) {
                nbActions = nbActions + 1;
            }
        }
        return nbActions;
    }

    private static String getText(MetaObjectFacade meta, int nbActions) {
        String text = "";
        // A null facade yields an empty label.
        if (meta != null) {
            text = meta.getMetaObject().getName();
            if (nbActions > 0) {
                // Example: "Person" with 3 counted elements gives "Person (3)", while 0 gives
                // "Person" alone.
                text = MessageFormat.format("{0} ({1})", text, nbActions); //$NON-NLS-1$
            }
        }
        return text;
    }

    @Override
    public void update(ViewerCell cell) {
        Object selectedObject = cell.getElement();
        if (selectedObject instanceof MetaObjectFacade) {
            MetaObjectFacade metaObject = (MetaObjectFacade) selectedObject;
            int nbActions = getNumber(metaObject);
            cell.setText(getText(metaObject, nbActions));
            // The Display comes from the viewer this provider is attached to, so update needs that
            // viewer to be set.
            cell.setForeground(getForegroundColor(getViewer().getControl().getDisplay(), metaObject, nbActions));
            cell.setImage(getImage(selectedObject));
            cell.setFont(GenerationViewUtils.getFontMetaObject());
        } else if (selectedObject instanceof EPackage) {
            EPackage ePackage = (EPackage) selectedObject;
            // Set explicitly so that a previous image on the reused cell does not remain.
            cell.setImage(null);
            cell.setText(ePackage.getName());
            cell.setFont(GenerationViewUtils.getFontEPackage());
        }
        super.update(cell);
    }

    @Override
    public StyledString getStyledText(Object selectedObject) {
        StyledString result = new StyledString();
        if (selectedObject instanceof MetaObjectFacade) {
            MetaObjectFacade metaObject = (MetaObjectFacade) selectedObject;
            final int nbActions = getNumber(metaObject);
            // The styler colours by count only, ignoring the error status, and also applies the
            // meta-object font.
            result.append(getText(metaObject, nbActions), new StyledString.Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    if (nbActions > 0) {
                        // Display.getCurrent() is non-null only on the UI thread, so this styler
                        // is expected to run there.
                        textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
                    } else {
                        textStyle.foreground = GenerationViewUtils.getColorTextEmpty();
                    }
                    textStyle.font = GenerationViewUtils.getFontMetaObject();
                }
            });
        } else if (selectedObject instanceof EPackage) {
            final EPackage ePackage = (EPackage) selectedObject;
            result.append(ePackage.getName(), new StyledString.Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    // Only the font is set here, so package names keep the viewer's default
                    // colour.
                    textStyle.font = GenerationViewUtils.getFontEPackage();
                }
            });
        }
        return result;
    }

    @Override
    public Image getImage(Object element) {
        Image result = null;
        if (element instanceof MetaObjectFacade) {
            // The classifier image is decorated with the facade's error status; any element that
            // is not a facade, such as an EPackage, gets no image.
            result = ImageUtils.getClassifierImage(((MetaObjectFacade) element).getMetaObject(), getErrorStatus((MetaObjectFacade) element));
        }
        return result;
    }
}
