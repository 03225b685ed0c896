/*
 * Opens the workbench preference dialog with one evaluation page preselected. The command stays
 * enabled only while the plugin preference mia.traces.useAnalysisModule is false.
 */
package com.mia.studio.generation.ui.jface.internal.view.results.handlers;

import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ActivateAnalysisModuleHandler extends AbstractHandler
{

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException
    {
        final Shell shell = HandlerUtil.getActiveShell(event);
        final PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
        final PreferenceDialog dialog = new PreferenceDialog(shell, manager);
        // The node id must match a page registered in the workbench preference manager;
        // setSelectedNode only records it, and the page is shown once the dialog is created below.
        dialog.setSelectedNode("com.mia.studio.generation.ui.jface.preferences.Evaluation");
        final boolean[] result = new boolean[1];
        // BusyIndicator shows a busy cursor on the shell's display while create and the blocking
        // open run on the calling thread; open returns only when the dialog is closed.
        BusyIndicator.showWhile(shell.getDisplay(), new Runnable()
        {
            @Override
            public void run()
            {
                dialog.create();
                // A return code of 0 is Window.OK, so the flag records whether the user confirmed
                // the dialog.
                result[0] = dialog.open() == 0;
            }
        });
        return null;
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        // Enablement is recomputed from the preference each time the framework calls setEnabled;
        // the evaluation context itself is not consulted.
        setBaseEnabled(!GenerationUiJfacePlugin.getDefault().getPreferenceStore()
            .getBoolean("mia.traces.useAnalysisModule"));
    }
}
