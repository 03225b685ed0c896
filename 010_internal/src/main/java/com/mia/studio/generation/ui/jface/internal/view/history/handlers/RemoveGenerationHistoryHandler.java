/*
 * Command handler that clears every history view on the active page. Each open view implementing
 * the history manager drops all its generations and gets a null viewer input. Then its two history
 * toolbar items are updated so they rebuild from the cleared state. Enablement follows the static
 * history id set, which must hold more than one id.
 */
package com.mia.studio.generation.ui.jface.internal.view.history.handlers;

import com.mia.studio.generation.ui.jface.internal.view.history.GenerationHistoryContributionItemsFactory;
import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handler clearing the generation history of every open {@link IGenerationHistoryManager} view.
 */
public class RemoveGenerationHistoryHandler extends AbstractHandler {

    /** The enablement state of this handler. */
    private boolean enabled = false;

    /**
     * Ids of the toolbar contribution items that are looked up in each cleared view and updated;
     * each view's toolbar must contain both ids.
     */
    private final String[] GenerationHistoryContributionItemIds = { "com.mia.studio.generation.ui.jface.commands.removegenerationhistory",//$NON-NLS-1$
            "com.mia.studio.generation.ui.jface.commands.generationhistory" };//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWindow != null) {
            final IWorkbenchPage activePage = activeWindow.getActivePage();
            for (IViewReference viewReference : activePage.getViewReferences()) {
                // getView(false) does not create views that were never instantiated, so those
                // return null and fail the instanceof test below.
                IViewPart view = viewReference.getView(false);
                if (view instanceof IGenerationHistoryManager) {
                    ((IGenerationHistoryManager) view).removeAllGenerations();
                    ((IGenerationHistoryManager) view).setViewerInput(null, false);
                    refreshHistoryContributionItems(view);
                }
            }
        } else {
            return null;
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Object evaluationContext) {
        // The handler starts disabled and turns on only when the workbench calls this while more
        // than one generation id is stored.
        enabled = GenerationHistoryContributionItemsFactory.hasHistoryItems();
    }

    /**
     * The order matters: this runs after the view's generations are removed, so the updated items
     * rebuild from the emptied history.
     */
    private void refreshHistoryContributionItems(IViewPart view) {
        for (String contributionItemId : GenerationHistoryContributionItemIds) {
            IContributionItem item = view.getViewSite().getActionBars().getToolBarManager().find(contributionItemId);
            item.update();
        }
    }
}
