/*
 * Base configurer in which every hook does nothing, except that configureMain forwards each group
 * of the main tab and configureReport forwards the export group. Subclasses override only the
 * hooks they need. The static configureTabs runs any configurer over a dialog: start, then
 * configureMain or configureReport for each matching tab in dialog order, then done.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class DefaultTransformationLaunchTabsConfigurer implements
		ITransformationLaunchTabsConfigurer {
	
	/**
	 * The configuration of a launch configuration dialog is delegated to the given configurer.
	 */
	public static void configureTabs(ILaunchConfigurationDialog aDialog, ITransformationLaunchTabsConfigurer aConfigurer) {
		// Both arguments are checked before start, so a rejected call never leaves start without a
		// matching done.
		if (aConfigurer == null) {
			throw new IllegalArgumentException("The configurer should not be null");
		}
		if (aDialog == null) {
			throw new IllegalArgumentException("The dialog should not be null");
		}
		aConfigurer.start();
		try {
			for (ILaunchConfigurationTab t : aDialog.getTabs()) {
				// Tabs that are neither main nor report tabs are skipped.
				if (t instanceof ITransformationLaunchMainTab) {
					aConfigurer.configureMain((ITransformationLaunchMainTab) t);
				} else if (t instanceof ITransformationReportTab) {
					aConfigurer.configureReport((ITransformationReportTab)t);
				}
			}
		} finally {
			// done runs in finally, so it is called even when a configure call throws.
			aConfigurer.done();
		}
		
	}

	@Override
	public void configureExport(ITraceExportInfoGroup infoGroup) {
		
	}

	@Override
	public void configureMain(ITransformationLaunchMainTab aTab) {
		// Groups are forwarded in a fixed order: scenario, trace, options, then model mapping.
		configureScenario(aTab.getScenarioInfos());
		configureTrace(aTab.getTraceInfos());
		configureOptions(aTab.getOptionInfos());
		configureModelMapping(aTab.getModelMappingInfos());
	}

	@Override
	public void configureModelMapping(IModelMappingInfoGroup infoGroup) {
		
	}

	@Override
	public void configureOptions(IOptionsInfoGroup infoGroup) {
		
	}

	@Override
	public void configureReport(ITransformationReportTab aTab) {
		configureExport(aTab.getExportInfos());
	}

	@Override
	public void configureScenario(IScenarioInfoGroup infoGroup) {
		
	}

	@Override
	public void configureTrace(ITracesInfoGroup infoGroup) {
		
	}

	@Override
	public void done() {
		
	}

	@Override
	public void start() {
		
	}

}
