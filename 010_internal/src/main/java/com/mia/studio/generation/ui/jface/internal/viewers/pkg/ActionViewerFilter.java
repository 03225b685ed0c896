/*
 * Shows or hides tree elements by handing each decision to PkgFsUtils together with the action
 * view configuration given at construction.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.core.internal.fs.util.PkgFsUtils;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters the displayed elements according to the action view configuration.
 */
public class ActionViewerFilter extends ViewerFilter {

    private final IActionViewConfig config;

    public ActionViewerFilter( IActionViewConfig viewConfig ) {
        // A null configuration fails this assertion at construction instead of later inside
        // select.
        Assert.isNotNull(viewConfig);
        this.config = viewConfig;
    }

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element ) {
        // The viewer and parent element are ignored; only the element and the configuration
        // decide.
        return PkgFsUtils.elementCanBeSelected(element, this.config);
    }
}
