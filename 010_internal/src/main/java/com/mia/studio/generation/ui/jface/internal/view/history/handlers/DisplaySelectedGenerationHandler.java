package com.mia.studio.generation.ui.jface.internal.view.history.handlers;

import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler used to display the generation selected in the history of the active
 * {@link IGenerationHistoryManager}.
 * 
 * @see AbstractHandler
 */
public class DisplaySelectedGenerationHandler extends AbstractHandler {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The parameter name must match the key the history menu factory puts on each item. If it
        // is absent the value is null and is passed on unchanged.
        String generationId = event.getParameter("generationid");
        IGenerationHistoryManager view = (IGenerationHistoryManager) HandlerUtil.getActivePart(event);
        view.displaySelectedGeneration(generationId);
        return null;
    }

}
