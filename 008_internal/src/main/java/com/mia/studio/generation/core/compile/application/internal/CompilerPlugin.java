package com.mia.studio.generation.core.compile.application.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the compiler of generation actions; keeps the shared instance while the
 * bundle is started.
 */
public class CompilerPlugin extends Plugin {

	private static CompilerPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is set only after super.start succeeds and cleared before super.stop.
		// getDefault therefore gives null outside the started period.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, null when the bundle is not started
	 */
	public static CompilerPlugin getDefault() {
		return plugin;
	}
}
