/*
 * During workbench early startup, gets the Scriptor from the factory and runs one artefact lookup
 * with placeholder names. The lookup's result is discarded.
 */
package com.mia.studio.generation.ui.jface.internal.startup;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

public class ScriptorStartup implements IStartup {
	
// IStartup contract ------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		/* Look up a placeholder artefact with the Scriptor at startup. */
		try {
			((IArtefactUtilsExtension) IArtefactUtils.INSTANCE).findArtefact(
					IScriptorFactory.INSTANCE.getScriptor(), "A", "B");
		} catch (CoreException e) {
			// A CoreException from the lookup is only logged as a warning, and startup goes on.
			MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
		}
	}
}
