/*
 * Command handler that shows the Mia Studio model browser with no frame callback, so no model is
 * opened in it.
 */
package com.mia.studio.transformation.ui.jface.internal.handlers;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MiaStudioModelBrowser;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;

public final class OpenMiaTransformationHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			MiaStudioModelBrowser.show(null);
		} catch (CoreException e) {
			// A failure is logged against the plugin instead of being rethrown, so the command
			// still returns null normally.
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
		return null;
	}

}
