package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

import scriptor.trans.ScriptorEdition;

/**
 * Launch configuration tabs creator.
 * 
 */
public class TransformationLaunchTabGroup extends
        AbstractLaunchConfigurationTabGroup {
    /**
     * {@inheritDoc}
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        ScriptorEdition edition = null;
        // Stores current Scriptor edition.
        try {
            // If the edition cannot be read it stays null, and the report tab is then left out.
            edition = IScriptorFactory.INSTANCE.getScriptor().getEdition();
        } catch (CoreException ex) {
            MiaStudioLogger.logError(ex, TransformationUiJfacePlugin
                    .getDefault());
        }

        // Creates tab list.
        final List<ILaunchConfigurationTab> tabs = new LinkedList<ILaunchConfigurationTab>();

        // Creates main tab (general options)
        tabs.add(new TransformationLaunchMainTab(dialog));

        // Adds environment tab.
        tabs.add(new EnvironmentTab());

        // Creates report tab if traces are available.
        if ((edition != null) && (edition.canUseTraces())) {
            // The report tab is added only when the edition allows traces, the same check the main
            // tab uses for its traces group.
            tabs.add(new ReportTab(dialog));
        }

        // Creates also the default Eclipse 'Common' tab.
        tabs.add(new CommonTab());
        
        // Creates tab for export configuration
        tabs.add(new TransformationLaunchExportTab(dialog));

        setTabs(tabs.toArray(new ILaunchConfigurationTab[tabs.size()]));
        // The main tab is always first in the list, so it is the tab that opens active.
        dialog.setActiveTab(tabs.get(0));
    }
}
