/*
 * Opens the generation results view in the active workbench window, either activating it or only
 * creating it depending on hasFocus, and returns it cast to IGenerationResultsView.
 */
package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Default standard implementation of a factory for generation results views.
 */
public class GenerationResultsViewFactory implements IGenerationResultsViewFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public IGenerationResultsView openView(final boolean hasFocus) {
        IViewPart viewPart = null;

        try {
            final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            // With no active window viewPart stays null, so null is returned.
            if (activeWindow != null) {
                if (hasFocus) {
                    viewPart = activeWindow.getActivePage().showView(IGenerationResultsView.VIEW_ID, null,
                            IWorkbenchPage.VIEW_ACTIVATE);
                } else {
                    // Created in the background so focus stays where it was.
                    viewPart = activeWindow.getActivePage().showView(IGenerationResultsView.VIEW_ID, null,
                            IWorkbenchPage.VIEW_CREATE);
                }
            }
        } catch (final PartInitException e) {
            // Open failures are logged rather than thrown; the caller gets null.
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        }

        // This cast has no instanceof check, unlike the file view factory; a null part casts to
        // null.
        return (IGenerationResultsView) viewPart;
    }
}
