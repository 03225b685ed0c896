/*
 * Sets up the tabs of a generation launch dialog and saves the main tab's settings. configureTabs
 * goes through the dialog's tabs and hands each main, file or traces tab to the matching method of
 * a configurer. This class's methods pass each tab's info groups to hook methods that are empty
 * here. configureMain also stores the main tab, and save later uses it.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.generation.ui.jface.internal.launch.api.IDirectoryInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IFileInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchFileTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchMainTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchTabsConfigurer;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGenerationLaunchTracesTab;
import com.mia.studio.generation.ui.jface.internal.launch.api.IGeneratorInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.IModelInfoGroup;
import com.mia.studio.generation.ui.jface.internal.launch.api.ITracesInfoGroup;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class DefaultGenerationLaunchTabsConfigurer implements IGenerationLaunchTabsConfigurer {
	/**
	 * Configures tabs of the given <code>dialog</code> with the <code>configurer</code>.
	 * @param dialog
	 * @param configurer
	 */
	public static void configureTabs(ILaunchConfigurationDialog dialog, IGenerationLaunchTabsConfigurer configurer) {
		// Both arguments are required; the configurer is checked first, so when both are null that
		// message is the one thrown.
		if (configurer == null) {
			throw new IllegalArgumentException("The configurer should not be null");
		} else if (dialog == null) {
			throw new IllegalArgumentException("The dialog should not be null");
		}
		
		// The checks run in main, file, traces order, so a tab that implements more than one of
		// these gets only the first matching call. Tabs that match none are skipped.
		for (ILaunchConfigurationTab tab : dialog.getTabs()) {
			if (tab instanceof IGenerationLaunchMainTab) {
				configurer.configureMain((IGenerationLaunchMainTab) tab);
			} else if (tab instanceof IGenerationLaunchFileTab) {
				configurer.configureFile((IGenerationLaunchFileTab) tab);
			} else if (tab instanceof IGenerationLaunchTracesTab) {
				configurer.configureTraces((IGenerationLaunchTracesTab) tab);
			}
		}
	}

	private IGenerationLaunchMainTab fMainTab;

	public IGenerationLaunchMainTab getMainTab() {
		return fMainTab;
	}

	@Override
	public void configureMain(IGenerationLaunchMainTab tab) {
		// The tab is kept for save; its generator, model and directory groups then go to the hooks
		// in that order.
		fMainTab = tab;
		configureGeneratorGroup(tab.getGeneratorInfoGroup());
		configureModelGroup(tab.getModelInfoGroup());
		configureDirectoryGroup(tab.getDirectoryInfoGroup());
	}

	@Override
	public void configureFile(IGenerationLaunchFileTab tab) {
		configureFileGroup(tab.getFileInfoGroup());
	}

	@Override
	public void configureTraces(IGenerationLaunchTracesTab tab) {
		configureTracesGroup(tab.getTracesInfoGroup());
	}

	/**
	 * This and the other group hooks do nothing here; a subclass can override them to set up the
	 * groups.
	 */
	public void configureGeneratorGroup(IGeneratorInfoGroup infoGroup) {
	}

	public void configureDirectoryGroup(IDirectoryInfoGroup infoGroup) {
	}

	public void configureModelGroup(IModelInfoGroup infoGroup) {
	}

	public void configureTracesGroup(ITracesInfoGroup infoGroup) {
	}

	public void configureFileGroup(IFileInfoGroup infoGroup) {
	}

	public void save(ILaunchConfigurationWorkingCopy workingCopy) {
		// Nothing is written until configureMain has stored a main tab.
		if (fMainTab != null) {
			fMainTab.performApply(workingCopy);
		}
	}
}
