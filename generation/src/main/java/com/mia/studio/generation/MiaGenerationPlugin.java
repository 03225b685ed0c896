package com.mia.studio.generation;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the generation engine's bundle.
 */
public class MiaGenerationPlugin extends Plugin {

	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.mia.studio.generation"; //$NON-NLS-1$

	private static MiaGenerationPlugin plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault stays null if the start fails.
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before super.stop, so the instance is no longer handed out while it stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, <code>null</code> outside a running platform.
	 */
	public static MiaGenerationPlugin getDefault() {
		return plugin;
	}
}
