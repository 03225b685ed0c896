/*
 * Defines the launch dialog tab that holds a TracesInfoGroup. The group is created in
 * createTabContent and is returned both as the traces group of the IGenerationLaunchTracesTab
 * interface and as the only info group the base tab works with. setDefaults turns off exporting of
 * both used and unused scripts. Validity ignores the configuration argument and uses the base
 * class's no-argument isValid.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchTracesTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.ITracesInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The traces tab for a generation launch configuration.
 * 
 */
public class GenerationLaunchTracesTab extends AbstractMiaToolLaunchTab
        implements IGenerationLaunchTracesTab {

    /**
     * The info group into the tab.
     * 
     */
    private TracesInfoGroup fInfoGroup;

    /**
     * GenerationLaunchTracesTab default constructor.
     * 
     * @param dialog
     *            the dialog to display it into.
     */
    public GenerationLaunchTracesTab(ILaunchConfigurationDialog dialog) {
        super(dialog);
    }

    /**
     * @see com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab#createTabContent(org.eclipse.swt.widgets.Composite)
     */
    public void createTabContent(Composite parent) {
        // fInfoGroup stays null until this runs, so before then getTracesInfoGroup returns null
        // and getInfoGroups returns an array holding null.
        fInfoGroup = new TracesInfoGroup(parent, SWT.NONE, getLaunchConfigurationDialog());
        setControl(fInfoGroup);
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Both script export flags start as false in a new configuration.
        configuration.setAttribute("exportUnusedScripts", false);
        configuration.setAttribute("exportUsedScripts", false);
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return Messages.GenerationLaunchTracesTab_TabName;
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    public Image getImage() {
        return GenerationImageUtils
                .getImage("icons/full/obj16/report.gif");
    }

    /**
     * @see com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchTracesTab#getTracesInfoGroup()
     */
    public ITracesInfoGroup getTracesInfoGroup() {
        return fInfoGroup;
    }

    /**
     * @see com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab#getInfoGroups()
     */
    @Override
    public ILaunchInfoGroup[] getInfoGroups() {
        // Each call returns a new one-element array, so callers cannot alter the tab's own state
        // through it.
        return new ILaunchInfoGroup[] { fInfoGroup };
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration configuration) {
        // The configuration argument is ignored, and the result depends only on the base class's
        // no-argument isValid.
        return isValid();
    }
}
