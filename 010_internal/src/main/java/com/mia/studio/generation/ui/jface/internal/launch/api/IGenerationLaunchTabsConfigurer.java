/*
 * Callback contract with one configure method for each generation launch tab type and each info
 * group. An implementation can adjust every tab and group it is handed, and nothing here fixes the
 * order of the calls.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

@SuppressWarnings({ "nls", "unused" })
public interface IGenerationLaunchTabsConfigurer {
	public abstract void configureMain(IGenerationLaunchMainTab tab);
	public abstract void configureFile(IGenerationLaunchFileTab tab);
	public abstract void configureTraces(IGenerationLaunchTracesTab tab);
	public abstract void configureGeneratorGroup(IGeneratorInfoGroup group);
	public abstract void configureDirectoryGroup(IDirectoryInfoGroup group);
	public abstract void configureModelGroup(IModelInfoGroup group);
	public abstract void configureTracesGroup(ITracesInfoGroup group);
	public abstract void configureFileGroup(IFileInfoGroup group);
}
