/*
 * Keeps the OSGi bundle context and the running plug-in instance in static fields so that other
 * classes can reach them without holding a reference. Both are set when the bundle starts and
 * cleared when it stops.
 */
package com.mia.studio.generation.application;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	/**
	 * Package-private, and null before start and after stop.
	 */
	static BundleContext getContext() {
		return context;
	}

	private static BundleContext context;
	private static Activator plugin;

	public static final String PLUGIN_ID = "com.mia.studio.generation.application";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		Activator.context = context;
		Activator.plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		Activator.plugin = null;
		Activator.context = null;
	}

	/**
	 * Returns the shared {@link Activator} instance.
	 *
	 * @return the shared plugin instance
	 */
	public static Activator getDefault() {
		// Returns null outside the start–stop window.
		return plugin;
	}
}
