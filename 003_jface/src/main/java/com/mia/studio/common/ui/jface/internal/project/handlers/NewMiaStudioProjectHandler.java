/*
 * Opens the new Mia-Studio project wizard in a modal dialog over the active workbench window.
 * doExecute is public and static, so it can run outside the command framework; execute only
 * delegates to it.
 */
package com.mia.studio.common.ui.jface.internal.project.handlers;

import com.mia.studio.common.ui.jface.internal.project.NewMiaStudioProjectWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewMiaStudioProjectHandler extends AbstractHandler {
	
	public static void doExecute() {
		NewMiaStudioProjectWizard wizard = new NewMiaStudioProjectWizard();
		IWorkbench aWorkbench = PlatformUI.getWorkbench();
		Shell shell = aWorkbench.getActiveWorkbenchWindow().getShell();
		// Initialized with a null selection.
		wizard.init(aWorkbench, null);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Blocking makes open() return only once the wizard closes.
		dialog.setBlockOnOpen(true);
		dialog.open();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		doExecute();
		return null;
	}

}
