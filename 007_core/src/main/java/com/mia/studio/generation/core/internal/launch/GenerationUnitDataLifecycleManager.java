package com.mia.studio.generation.core.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;

import scriptor.generic.generation.IGenerationUnitDataManager;

/**
 *
 * Ensures the lifecycle of {@link GenerationUnitData} object (in sync with the corresponding {@link ILaunchConfiguration}).
 *
 */
public class GenerationUnitDataLifecycleManager implements ILaunchConfigurationListener {

	/**
	 * Static instance
	 */
	private static ILaunchConfigurationListener instance;

	/**
	 * a map to store launch configuration -> unit data ID mapping
	 */
	private final Map<ILaunchConfiguration, String> fConfigToIdMap = new WeakHashMap<ILaunchConfiguration, String>();

	/**
	 * Installs the listener to be notified of relevant debug events.
	 */
	public static void install() {
		// Guards against registering the listener twice with the launch manager.
		if (instance == null) {
			instance = new GenerationUnitDataLifecycleManager();
			DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(instance);
		}
	}

	/**
	 * Un-installs the listener from debug events.
	 */
	public static void uninstall() {
		if (instance != null) {
			DebugPlugin.getDefault().getLaunchManager().removeLaunchConfigurationListener(instance);
			instance = null;
		}
	}

	/**
	 * Default constructor
	 */
	private GenerationUnitDataLifecycleManager() {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationAdded(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationAdded(final ILaunchConfiguration configuration) {
		registerConfiguration(configuration);
	}

	private void registerConfiguration(final ILaunchConfiguration configuration) {
		// check to see if this is a unit launch config
		String unitDataID = null;
		try {
			unitDataID = configuration.getAttribute("generationUnitDataID", (String) null); //$NON-NLS-1$
		} catch (final CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaStudioGenerationCorePlugin.getDefault());
		}
		// Configurations without a unit data ID are not tracked.
		if (unitDataID != null) {
			final String oldId = fConfigToIdMap.get(configuration);
			if (oldId == null) {
				fConfigToIdMap.put(configuration, unitDataID);
			} else if (!oldId.equals(unitDataID)) {
				IGenerationUnitDataManager.INSTANCE.discardData(oldId);
				fConfigToIdMap.put(configuration, unitDataID);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationChanged(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationChanged(final ILaunchConfiguration configuration) {
		registerConfiguration(configuration);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationRemoved(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void launchConfigurationRemoved(final ILaunchConfiguration configuration) {
		final String unitDataID = fConfigToIdMap.get(configuration);
		if (unitDataID != null) {
			// Data of a removed configuration is discarded only if its ID was tracked.
			IGenerationUnitDataManager.INSTANCE.discardData(unitDataID);
		}
		fConfigToIdMap.remove(configuration);
	}

}
