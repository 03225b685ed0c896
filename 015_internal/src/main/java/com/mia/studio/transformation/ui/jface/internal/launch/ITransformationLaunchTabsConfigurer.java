package com.mia.studio.transformation.ui.jface.internal.launch;

/**
 * Something that configures the launch tabs
 * of a launch configuration 
 */
public interface ITransformationLaunchTabsConfigurer {
	/**
	 * Configure the transformation main tab
	 * @param aTab the main tab to be configured
	 */
	void configureMain(ITransformationLaunchMainTab aTab);
	
	/**
	 * Configure the transformation report tab
	 * @param aTab the report tab to be configured
	 */
	void configureReport(ITransformationReportTab aTab);

	/**
	 * Configure the model mapping info group
	 * @param infoGroup the group to configure
	 */
	void configureModelMapping(IModelMappingInfoGroup infoGroup);
	
	/**
	 * Configure the options info group
	 * @param infoGroup the group to configure
	 */
	void configureOptions(IOptionsInfoGroup infoGroup);
	
	/**
	 * Configure the trace export info group
	 * @param infoGroup the group to configure
	 */
	void configureExport(ITraceExportInfoGroup infoGroup);
	
	/**
	 * Configure the trace info group
	 * @param infoGroup the group to configure
	 */
	void configureTrace(ITracesInfoGroup infoGroup);
	
	/**
	 * Configure the scenario info group
	 * @param infoGroup the group to configure
	 */
	void configureScenario(IScenarioInfoGroup infoGroup);
	
	/**
	 * The configuration is starting
	 */
	void start();
	
	/**
	 * The configuration is done
	 */
	void done();
}
