package com.mia.studio.transformation.ui.jface.internal.startup;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 * Initializes the scriptor at workbench startup so that it is ready before
 * the first use.
 */
public class ScriptorStartup implements IStartup {

    /**
     * Runs on a background thread after the workbench starts, so building the scriptor here does
     * not delay the UI from showing.
     */
    @Override
    public void earlyStartup() {
        try {
            // The returned scriptor is discarded; the call is made only for its side effect of
            // creating the instance.
            IScriptorFactory.INSTANCE.getScriptor();
        } catch (CoreException exception) {
            // Failure is logged, not rethrown, so startup continues even if the scriptor cannot be
            // created.
            MiaStudioLogger.logError(exception, TransformationUiJfacePlugin.getDefault());
        }
    }

}
