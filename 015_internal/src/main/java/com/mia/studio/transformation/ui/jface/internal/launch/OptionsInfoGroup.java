/*
 * Provides the launch-tab group with two check boxes: one clears the context before a
 * transformation, the other shows details in the evaluation console. It keeps both boxes in step
 * with a launch configuration. createContent builds the boxes, internalInitializeFrom copies the
 * stored booleans into them, and performApply writes their states back under the same two
 * attribute keys. The listener handed to internalInstallChangeListener is attached to both boxes,
 * so toggling either one reaches it. The interface setters and getters read and write the
 * check-box selection directly, so createContent must run before any of them.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * MIA : Transformation Studio Implementation for IOptionsInfoGroup.
 * 
 */
public class OptionsInfoGroup extends AbstractLaunchInfoGroup implements IOptionsInfoGroup 
{
	// UI Components
    
	private Button fClearContextButton;
    /**
     * Both buttons are created in createContent and stay null until then, while every accessor
     * below dereferences them.
     */
    private Button fShowDetailsButton;
    
    /**
     * Create a new OptionsInfoGroup.
     * @param parent the control's parent
     * @param style SWT style flags
     * @param dialog the launch configuration dialog executing this group
     */
    public OptionsInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog) 
    {
        super(parent, style, dialog);
    }
    
    @Override
	public boolean validate() 
    {
		// Valid by default coz' no inputs here
        return true;
	}
    
	@Override
    public void createContent()
    {
    	// We set the group label
    	setText(MessageFormat.format("  {0}  ", Messages.OptionsInfoGroup_GroupLabel));
    	
    	// A single column stacks the two check boxes vertically inside a 10-pixel margin.
    	GridLayout layout= new GridLayout(1, false);
        layout.marginHeight= 10;
        layout.marginWidth= 10;
        setLayout(layout);
        
        fClearContextButton = new Button(this, SWT.CHECK);
        fClearContextButton.setText(Messages.OptionsInfoGroup_ClearContextBeforeTransformation);
        fClearContextButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        
        fShowDetailsButton= new Button(this, SWT.CHECK);
        fShowDetailsButton.setText(Messages.OptionsInfoGroup_ShowDetailsInEvalutionConsole);
        fShowDetailsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    }
	
	@Override
	protected void internalInstallChangeListener(Listener listener) 
	{
		fClearContextButton.addListener(SWT.Selection, listener);
		fShowDetailsButton.addListener(SWT.Selection, listener);
	}
	
	@Override
	protected void internalInitializeFrom(ILaunchConfiguration configuration) throws CoreException 
	{
        // A configuration lacking either key leaves the matching box unchecked, because false is
        // the default passed to getAttribute.
        setShowDetailsInConsole(configuration.getAttribute("mia.transformation.showDetails", false));
        setClearContextBeforeTransforming(configuration.getAttribute("mia.transformation.clearContext", false));
	}
    
	@Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) 
	{
    	// These keys must match the ones read in internalInitializeFrom, otherwise saved choices
    	// would not come back when the configuration is reopened.
    	configuration.setAttribute("mia.transformation.showDetails", showDetailsInConsole());
		configuration.setAttribute("mia.transformation.clearContext", clearContextBeforeTransformating());
    }
    
    // IOptionsInfoGroup contract

	@Override
	public void setShowDetailsInConsole(boolean value) 
	{
		fShowDetailsButton.setSelection(value);
	}
	
	@Override
	public boolean showDetailsInConsole() 
	{
		return fShowDetailsButton.getSelection();
	}
	
	@Override
	public void setClearContextBeforeTransforming(boolean value) 
	{
		this.fClearContextButton.setSelection(value);
	}

	@Override
	public boolean clearContextBeforeTransformating() 
	{
		return fClearContextButton.getSelection();
	}
}
