/*
 * Opens the file result view in the active workbench window and returns it as an IFileResultView,
 * or null when there is no active window, opening fails, or the opened part is of another type.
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
 * Default standard implementation of a factory for file result views.
 */
public class FileResultViewFactory implements IFileResultViewFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public IFileResultView openView(final boolean hasFocus) {
        IViewPart viewPart = null;

        try {
            final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            if (activeWindow != null) {
                if (hasFocus) {
                    // VIEW_ACTIVATE shows the view and gives it focus.
                    viewPart = activeWindow.getActivePage().showView(IFileResultView.VIEW_ID, null,
                            IWorkbenchPage.VIEW_ACTIVATE);
                } else {
                    // VIEW_CREATE creates the view if needed without activating it, so the current
                    // part keeps focus.
                    viewPart = activeWindow.getActivePage().showView(IFileResultView.VIEW_ID, null, IWorkbenchPage.VIEW_CREATE);
                }
            }
        } catch (final PartInitException e) {
            // A failed open is only logged; viewPart stays null and null is returned.
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        }

        IFileResultView result = null;
        // instanceof is false for null, so a missing part also yields null without a cast.
        if (viewPart instanceof IFileResultView) {
            result = (IFileResultView) viewPart;
        }
        return result;
    }
}
