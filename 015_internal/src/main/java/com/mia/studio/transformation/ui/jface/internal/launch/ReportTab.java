/*
 * Builds the report tab of the transformation launch dialog, which hosts one trace-export group
 * inside a one-column container. createTabContent creates that group, and getInfoGroups and
 * getExportInfos hand it to the base tab and to callers. isValid delegates to the inherited
 * validity check, and new configurations get both export attributes set to false.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaToolLaunchTab;
import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * MIA : Transformation Studio implementation of IReportTab.
 * 
 */
public class ReportTab extends AbstractMiaToolLaunchTab implements ITransformationReportTab 
{
	/** The trace infos group. */
	private ITraceExportInfoGroup fInfoGroup;
	
	/**
	 * Instantiates a new report tab.
	 *
	 * @param dialog the dialog
	 */
	public ReportTab(ILaunchConfigurationDialog dialog) 
	{
		super(dialog);
	}

	@Override
	public ILaunchInfoGroup[] getInfoGroups() 
	{
		// fInfoGroup is null until createTabContent runs, so if this is asked for earlier the
		// array holds a single null element.
		return new ILaunchInfoGroup[] { fInfoGroup };
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) 
	{
		configuration.setAttribute("mia.transformation.exportTrace", false);
		configuration.setAttribute("mia.transformation.exportMetrics", false);
	}
	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	@Override
	public String getName() 
	{
		return Messages.ReportTab_Name;
	}
	
	@Override
	protected void createTabContent(Composite parent) 
	{
		Composite container= new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, true));
		setControl(container);
		
		// The group is kept through its interface type. The cast below reaches the concrete widget
		// to give it a layout that fills the width and sits at the top.
		fInfoGroup = new TraceExportInfoGroup(container, SWT.NONE, getLaunchConfigurationDialog());
		((TraceExportInfoGroup)fInfoGroup).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	@Override
	public Image getImage() 
	{
		return TransformationImageUtils.getImage("icons/full/obj16/report.gif");
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.transformation.ui.jface.internal.launch.ITransformationReportTab#getExportInfos()
	 */
	@Override
	public ITraceExportInfoGroup getExportInfos() 
	{
		return fInfoGroup;
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration configuration) 
	{
		// The configuration argument is not used; the result comes from the inherited no-argument
		// check.
		return isValid();
	}
	
}
