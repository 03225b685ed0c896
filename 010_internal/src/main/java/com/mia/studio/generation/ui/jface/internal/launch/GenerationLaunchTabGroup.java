/*
 * Builds the tabs of the generation launch configuration dialog, with a set of tabs that depends
 * on the scriptor edition and the launch mode. The main tab always comes first and receives the
 * edition. The environment and traces tabs appear only when the edition allows them, followed by
 * the file tab, a source lookup tab in debug mode, and then the common, refresh and export tabs.
 * createMainTab is the hook a subclass can override to supply a different main tab.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchMainTab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.RefreshTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

import scriptor.generic.ScriptorEdition;

/**
 * The tab group for a generation launch configuration.
 * 
 */
public class GenerationLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

    /**
     * Default constructor of the tab group.
     * 
     */
    public GenerationLaunchTabGroup() {
        super();
    }

    /**
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
     *      java.lang.String)
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // If the scriptor cannot be obtained, the edition stays null: the main tab then receives
        // null and both edition-dependent tabs are left out.
        ScriptorEdition edition = null;
        try {
            edition = IScriptorFactory.INSTANCE.getScriptor().getEdition();
        } catch (CoreException e) {
            MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
        }
        List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>();

        IGenerationLaunchMainTab mainTab = createMainTab(dialog);
        mainTab.setScriptorEdition(edition);
        tabs.add(mainTab);

        // The environment tab is offered only when the edition can preinitialize context keys.
        if (edition != null && edition.canPreinitializeContextKeys()) {
            tabs.add(new EnvironmentTab());
        }
        if (edition != null && edition.canUseGenerationTraces()) {
            tabs.add(new GenerationLaunchTracesTab(dialog));
        }
        tabs.add(new GenerationLaunchFileTab(dialog));
        // The source lookup tab exists only in debug mode.
        if (ILaunchManager.DEBUG_MODE.equals(mode)) {
            tabs.add(new SourceLookupTab());
        }
        tabs.add(new CommonTab());
        tabs.add(new RefreshTab());
        tabs.add(new GenerationLaunchExportTab(dialog));

        // The list order is the tab order in the dialog, and the tabs must be set before the main
        // tab can be made active.
        setTabs(tabs.toArray(new ILaunchConfigurationTab[0]));
        dialog.setActiveTab(mainTab);
    }

    /**
     * Creates the main tab for launch configurations.
     * 
     * @param dialog
     *            the dialog to display the tab into.
     * @return the tab to set into the dialog.
     */
    protected IGenerationLaunchMainTab createMainTab(
            ILaunchConfigurationDialog dialog) {
        // By default this returns the standard generation main tab, bound to the given dialog.
        return new GenerationLaunchMainTab(dialog);
    }
}
