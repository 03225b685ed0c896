/*
 * Contract for the main generation launch tab. It gives access to its model, directory and
 * generator groups. It also holds three output flags, for on-screen, file and traces generation,
 * and accepts a ScriptorEdition.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.IMiaToolLaunchTab;

import scriptor.generic.ScriptorEdition;

@SuppressWarnings({ "unused" })
public interface IGenerationLaunchMainTab extends IMiaToolLaunchTab {
	IModelInfoGroup getModelInfoGroup();
	IDirectoryInfoGroup getDirectoryInfoGroup();
	IGeneratorInfoGroup getGeneratorInfoGroup();
	boolean generateOnScreen();
	void setGenerateOnScreen(boolean select);
	boolean generateIntoFile();
	void setGenerateIntoFile(boolean select);
	boolean generateTraces();
	void setGenerateTraces(boolean select);
	void setScriptorEdition(ScriptorEdition edition);
}
