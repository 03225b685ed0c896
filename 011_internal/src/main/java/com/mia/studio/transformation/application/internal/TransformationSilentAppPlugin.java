/*
 * Bundle activator that holds the bundle context and the running plugin instance in static fields
 * while the bundle is started. It clears both on stop, so static callers can reach them only in
 * between.
 */
package com.mia.studio.transformation.application.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class TransformationSilentAppPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.mia.studio.transformation.application";
	
	private static BundleContext context;
	// The shared instance
	private static TransformationSilentAppPlugin instance;

	/**
	 * Returns the bundle context
	 */
	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext aContext) throws Exception {
		super.start(aContext);
		TransformationSilentAppPlugin.context = aContext;
		instance = this;
	}

	public void stop(BundleContext aContext) throws Exception {
		super.stop(aContext);
		TransformationSilentAppPlugin.context = null;
		instance = null;
	}
	
	/**
	 * Returns null before start or after stop; the batch application passes this value to its
	 * error logger when the engine cannot be created.
	 */
	public static Plugin getPlugin(){
		return instance;
	}
}
