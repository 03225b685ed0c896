package com.mia.studio.generation.ui.jface;

import com.mia.openapi.ideAdapter.IDEGenerationAdapter;
import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.generation.ui.jface.internal.launch.RunPerspectiveManager;
import com.mia.studio.generation.ui.jface.internal.navigator.NavigatorPackageCompilationParticipant;
import com.mia.studio.generation.ui.jface.internal.openapi.BasicIDEGenerationAdapter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the generation UI: it installs the switch to the run perspective when a
 * generation is scheduled and the navigator refresh after package compilations, and registers
 * the generation service of hosts; getDefault() returns null before start completes and after stop.
 */
public class GenerationUiJfacePlugin extends AbstractUIPlugin {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.mia.studio.generation.ui.jface"; //$NON-NLS-1$

	/**
	 * Shared instance, assigned only at the end of start and cleared at the start of stop.
	 */
	private static GenerationUiJfacePlugin plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// If any install throws, start fails with plugin still null.
		RunPerspectiveManager.install();
		NavigatorPackageCompilationParticipant.install();
		// Registered through the bundle context, so the framework withdraws the service when this
		// bundle stops.
		OsgiServiceUtils.registerOsgiService(IDEGenerationAdapter.class, context, new BasicIDEGenerationAdapter());
		// Published last, so getDefault() stays null if an install above throws.
		GenerationUiJfacePlugin.plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared first so callers stop reaching the plug-in while it is being stopped.
		GenerationUiJfacePlugin.plugin = null;
		NavigatorPackageCompilationParticipant.uninstall();
		// Called after this plug-in's own cleanup, so the base class shuts down last.
		super.stop(context);
	}

	/**
	 * @return the shared instance, null while the bundle is not started
	 */
	public static GenerationUiJfacePlugin getDefault() {
		return GenerationUiJfacePlugin.plugin;
	}

}
