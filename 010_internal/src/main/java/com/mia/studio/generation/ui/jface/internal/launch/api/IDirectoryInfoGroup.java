/*
 * Contract for the launch group holding the source and output directories. It also holds a flag
 * saying whether output goes to the source directory, and flags for refreshing and for emptying
 * the generation directory.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

@SuppressWarnings({ "nls", "unused" })
public interface IDirectoryInfoGroup extends ILaunchInfoGroup {
	String getSourceDirectory();
	void setSourceDirectory(String sourceDirectory);
	String getOutputDirectory();
	void setOutputDirectory(String outputDirectory);
	boolean isOutputSameAsSource();
	void setOutputSameAsSource(boolean output);
	boolean isRefreshGeneationDirectory();
	void setRefreshGenerationDirectory(boolean refreshOutput);
	boolean isEmptyGenerationDirectory();
	void setEmptyGenerationDirectory(boolean deleteOutput);
}
