/*
 * Workbench pulldown action delegate. Running it opens the MIA Studio model browser with a null
 * argument. A selection change enables the action only when the current Scriptor's edition is
 * ARCHITECT. Failures in either path are logged rather than thrown, and the pulldown contributes
 * no menu of its own.
 */
package com.mia.studio.transformation.ui.jface.internal.actions;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MiaStudioModelBrowser;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

import scriptor.AbstractScriptorEdition;
import scriptor.trans.Scriptor;
import scriptor.trans.ScriptorEdition;

public class OpenMiaTransformationAction  implements
		IWorkbenchWindowPulldownDelegate {

	public void run(IAction action) {
		try {
			MiaStudioModelBrowser.show(null);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Starts false, so a missing Scriptor, a missing edition or any exception while reading
		// them leaves the action disabled.
		boolean enabled = false;
		try {
			ScriptorEdition scriptorEdition = null;			
			Scriptor scriptor1 = IScriptorFactory.INSTANCE.getScriptor();
			if (scriptor1 != null) {
				scriptorEdition = scriptor1.getEdition();
			}
			// The null check short-circuits, so getEdition is only called on a real edition
			// object.
			enabled =   scriptorEdition != null && AbstractScriptorEdition.Edition.ARCHITECT.equals(scriptorEdition.getEdition());
		} catch (Exception e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
		action.setEnabled(enabled);
		
	}
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public Menu getMenu(Control parent) {

		// A null menu means the pulldown part has no entries.
		return null;
	}

}
