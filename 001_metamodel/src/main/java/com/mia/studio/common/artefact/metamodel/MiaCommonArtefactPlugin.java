package com.mia.studio.common.artefact.metamodel;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Eclipse bundle class of the artefact metamodel; its log receives the catalog's errors.
 */
public class MiaCommonArtefactPlugin extends Plugin {

	private static MiaCommonArtefactPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault() returns null once stopping begins and
		// MiaStudioLogger falls back to standard error.
		plugin = null;
		super.stop(context);
	}

	public static MiaCommonArtefactPlugin getDefault() {
		return plugin;
	}

}
