/*
 * Launch configuration tab that delegates to an AbstractLaunchExportInfoGroup. Subclasses build
 * fInfoGroup in createTabContent, getControl returns that group, and initializeFrom hands it the
 * configuration for later exports.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.project.Messages;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractLaunchExportTab implements ILaunchConfigurationTab {

    private ILaunchConfigurationDialog dialog;

    /**
     * createTabContent must assign this, because initializeFrom dereferences it and getControl
     * returns it.
     */
    protected AbstractLaunchExportInfoGroup fInfoGroup;



    public AbstractLaunchExportTab(ILaunchConfigurationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void createControl( Composite parent ) {
       createTabContent( parent );
    }

    
    /**
     * @param parent
     *            the parent composite
     */
    public abstract void createTabContent( Composite parent );


    @Override
    public void initializeFrom( ILaunchConfiguration configuration ) {
        // Only stores the configuration on the group; no attributes are read here.
        fInfoGroup.setConfiguration( configuration );
    }

    
    @Override
    public Control getControl() {
        return fInfoGroup;
    }


    @Override
    public String getName() {
        return Messages.AbstractLaunchExportTab_Name;
    }


    @Override
    public Image getImage() {
        return ImageUtils.getImage( "com.mia.studio.common.ui.jface", "icons/obj16/export.gif" );
    }
    
    @Override
    public void setLaunchConfigurationDialog( ILaunchConfigurationDialog dialog ) {
        // Replaces the dialog given to the constructor.
        this.dialog = dialog;
    }

    public ILaunchConfigurationDialog getDialog() {
        return dialog;
    }

}
