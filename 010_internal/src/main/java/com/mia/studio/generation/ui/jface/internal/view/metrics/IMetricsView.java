/*
 * Declares the two metrics export actions and a factory that opens the metrics view on the active
 * page and returns it as this interface.
 */
package com.mia.studio.generation.ui.jface.internal.view.metrics;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A view for displaying generation results metrics.
 * 
 */
public interface IMetricsView {

    public void doActionExportMetricsXMLFormat();

    public void doActionExportMetricsCSVFormat();

    /**
     * Opens the metrics view in the active workbench page.
     * 
     */
    public class Factory {

        private Factory() {
            /* Not instantiable */
        }

        /**
         * Uses the view id declared on MetricsView, so that id must match the view extension.
         */
        public static IMetricsView openView() {
            IViewPart viewPart = null;
            try {
                viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(MetricsView.viewID);
            } catch (PartInitException e) {
                // When the view fails to open, the error is logged and openView returns null, so
                // callers must check the result.
                MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            }
            return (IMetricsView) viewPart;
        }
    }

}
