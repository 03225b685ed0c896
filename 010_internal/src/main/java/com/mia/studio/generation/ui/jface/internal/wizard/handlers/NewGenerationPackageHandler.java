/*
 * Opens the package-creation wizard in a blocking dialog over the active workbench window, passing
 * it the window's current structured selection. The command framework's execute and the static
 * doExecute follow the same path, and getSelection substitutes an empty selection when the current
 * one is not structured. Enablement lives in a field that setEnabled recomputes from the
 * evaluation context and isEnabled only reads back.
 */
package com.mia.studio.generation.ui.jface.internal.wizard.handlers;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.generation.ui.jface.internal.wizard.NewMiaStudioPackageWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewGenerationPackageHandler extends AbstractHandler
{
	/**
	 * Starts false, so the command stays disabled until setEnabled receives an IEvaluationContext;
	 * any other argument leaves the value as it was.
	 */
	private boolean enabled = false;

	/**
	 * Static so that code without an ExecutionEvent can open the wizard; it assumes an active
	 * workbench window, since that result is dereferenced without a check.
	 */
	public static void doExecute() {
		NewMiaStudioPackageWizard wizard = new NewMiaStudioPackageWizard();
		
		IWorkbench wbench = PlatformUI.getWorkbench();
		Shell shell = wbench.getActiveWorkbenchWindow().getShell();
		// The wizard gets the workbench and selection before the dialog is built and opened.
		wizard.init(wbench, getSelection(wbench));
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// With blocking on, open() returns only once the wizard is finished or cancelled.
		dialog.setBlockOnOpen(true);
		dialog.open();
	}
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		doExecute();
		return null;
	}

	private static IStructuredSelection getSelection(IWorkbench wbench)
	{
		ISelection selection = wbench.getActiveWorkbenchWindow().getSelectionService().getSelection();
		// Defaulting to EMPTY means the wizard never receives null; a text selection or a null
		// selection both fail the instanceof test.
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;

		if (selection instanceof IStructuredSelection)
		{
			selectionToPass = (IStructuredSelection) selection;
		}
		return selectionToPass;
	}

	@Override
	public final boolean isEnabled()
	{
		return enabled;
	}

	// Enabled on an artefact container in a menu selection, otherwise only in the generation perspectives
	public void setEnabled(Object evaluationContext)
	{
		if (evaluationContext instanceof IEvaluationContext)
		{
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			// A structured menu selection takes precedence over the perspective test, and only its
			// first element counts; an empty selection yields null and disables the command.
			if (context.getVariable("activeMenuSelection") instanceof IStructuredSelection)
			{
				Object selection = ((IStructuredSelection) context.getVariable("activeMenuSelection")).getFirstElement(); //$NON-NLS-1$
				enabled = (selection instanceof ArtefactContainerNode);
			} 
			else
			{
				// A null variable compares unequal to both ids, which disables the command.
				Object perspective = context.getVariable("activeWorkbenchWindow.activePerspective"); //$NON-NLS-1$
				enabled = "com.mia.studio.generation.ui.jface.perspective.GenerationArchitect".equals(perspective)
						|| "com.mia.studio.generation.ui.jface.perspective.GenerationRun".equals(perspective);
			}
		}
	}
}
