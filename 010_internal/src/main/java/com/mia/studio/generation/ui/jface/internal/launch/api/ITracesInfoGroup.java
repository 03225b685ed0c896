/*
 * Contract for the used and unused scripts export group. For each list it holds a flag saying
 * whether to export it and the location of the file to write.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

@SuppressWarnings("unused")
public interface ITracesInfoGroup extends ILaunchInfoGroup {
	void setUsedScriptsFile(String iFilePath);
	String getUsedScriptsFile();
	void setUnusedScriptsFile(String iFilePath);
	String getUnusedScriptsFile();
	void setExportUsedScripts(boolean value);
	boolean shouldExportUsedScripts();
	void setExportUnusedScripts(boolean value);
	boolean shouldExportUnusedScripts();
}
