/*
 * Opens the transformation scenario creation wizard in a modal dialog over the active workbench
 * window, handing it the window's current structured selection. A stored enablement flag, read by
 * isEnabled, is recomputed by setEnabled from the evaluation context. The flag turns true only
 * when the first element of the active menu selection is an artefact container node. doExecute is
 * static, so the same wizard can be launched from code that does not go through the command
 * framework.
 */
package com.mia.studio.transformation.ui.jface.internal.handlers;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.transformation.ui.jface.internal.wizard.NewTransformationScenarioWizard;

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

public class NewTransformationScenarioHandler extends AbstractHandler {

    /**
     * Initially false, so the command is disabled until a matching menu selection is evaluated.
     */
    private boolean enabled = false;

    public static void doExecute() {
        NewTransformationScenarioWizard wizard = new NewTransformationScenarioWizard();
        final IWorkbench aWorkbench = PlatformUI.getWorkbench();
        final Shell shell = aWorkbench.getActiveWorkbenchWindow().getShell();
        // The wizard receives its workbench and starting selection before it is wrapped in the
        // dialog.
        wizard.init(aWorkbench, getSelection(aWorkbench));
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // With blockOnOpen set, open does not return until the wizard is finished or cancelled.
        dialog.setBlockOnOpen(true);
        dialog.open();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        doExecute();
        return null;

    }

    private static IStructuredSelection getSelection(IWorkbench workbench) {
        final ISelection selection = workbench.getActiveWorkbenchWindow().getSelectionService().getSelection();
        // A null or non-structured selection is replaced by the empty structured selection, so
        // init never gets null.
        IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
        if (selection instanceof IStructuredSelection) {
            selectionToPass = (IStructuredSelection) selection;
        }
        return selectionToPass;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Object evaluationContext) {
        if (evaluationContext instanceof IEvaluationContext) {
            IEvaluationContext context = (IEvaluationContext) evaluationContext;
            // When the context or the menu selection has another type, enabled keeps whatever
            // value it had before.
            if (context.getVariable("activeMenuSelection") instanceof IStructuredSelection) {
                Object selection = ((IStructuredSelection) context.getVariable("activeMenuSelection"))
                        .getFirstElement();
                // Only the first selected element is tested; an empty selection gives null and
                // disables the command.
                enabled = selection instanceof ArtefactContainerNode;
            }
        }
    }
}
