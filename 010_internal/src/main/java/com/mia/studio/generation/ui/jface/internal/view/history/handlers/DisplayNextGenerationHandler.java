/*
 * Command handler that asks the active part to show its next generation. Its enablement comes from
 * the static history id set, so the command is enabled only while that set holds more than one id.
 */
package com.mia.studio.generation.ui.jface.internal.view.history.handlers;

import com.mia.studio.generation.ui.jface.internal.view.history.GenerationHistoryContributionItemsFactory;
import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler used to display the next generation of the active {@link IGenerationHistoryManager}.
 * 
 * @see AbstractHandler
 */
public class DisplayNextGenerationHandler extends AbstractHandler {

    /** The enablement state of this handler. */
    private boolean enabled = true;

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The active part is cast without a check, so the command must only run while a
        // history-managing view is the active part.
        IGenerationHistoryManager view = (IGenerationHistoryManager) HandlerUtil.getActivePart(event);
        view.displayNextGeneration();
        return null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(Object evaluationContext) {
        enabled = GenerationHistoryContributionItemsFactory.hasHistoryItems();
    }

}
