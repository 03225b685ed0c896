/*
 * Specializes the generation launch tab group only by overriding createMainTab to return a
 * UnitGenerationLaunchMainTab for the dialog. Everything else is inherited from
 * GenerationLaunchTabGroup.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchMainTab;
import com.mia.studio.generation.ui.jface.internal.launch.unit.UnitGenerationLaunchMainTab;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;

@SuppressWarnings({ "nls", "unused" })
public class UnitGenerationLaunchTabGroup extends GenerationLaunchTabGroup {

	public UnitGenerationLaunchTabGroup() {
		super();
	}

	@Override
	protected IGenerationLaunchMainTab createMainTab(ILaunchConfigurationDialog dialog) {
		return new UnitGenerationLaunchMainTab(dialog);
	}

}
