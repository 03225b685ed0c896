/*
 * Bundle activator for the transformation UI plug-in. On start it installs the launch UI and
 * run-perspective managers, then moves default browser-opener preferences away from this plug-in's
 * own openers. It then publishes a MetamodelBrowserOpener as the IMetamodelBrowser OSGi service,
 * and only after all that records the shared instance that getDefault returns. Stop reverses this:
 * it clears the instance first, uninstalls both managers, and lets the superclass stop last.
 */
package com.mia.studio.transformation.ui.jface.internal;

import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.common.ui.jface.internal.utils.IMetamodelBrowser;
import com.mia.studio.transformation.ui.jface.internal.launch.LaunchUIManager;
import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MetamodelBrowserOpener;
import com.mia.studio.transformation.ui.jface.internal.modelbrowser.MiaBrowserOpener;
import com.mia.studio.transformation.ui.jface.internal.perspectives.RunPerspectiveManager;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.facet.util.emf.core.IBrowserRegistry;
import org.eclipse.emf.facet.util.emf.core.IEObjectBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IEPackageBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IResourceBrowserOpener;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TransformationUiJfacePlugin extends AbstractUIPlugin {

	/**
	 * Class name of ModisCo's browser opener.
	 */
	private static final String MODISCO_BROWSER_OPENER_CLASS = "org.eclipse.gmt.modisco.infra.browser.opener.BrowserOpener";

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.mia.studio.transformation.ui.jface";

	private static TransformationUiJfacePlugin plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		LaunchUIManager.install();
		RunPerspectiveManager.install();
		checkDefaultBrowserPreferences();
		OsgiServiceUtils.registerOsgiService(IMetamodelBrowser.class, context,
				new MetamodelBrowserOpener());
		// Assigned last, so getDefault stays null until every start step has succeeded; if any of
		// them throws, the instance is never set.
		TransformationUiJfacePlugin.plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before the managers are uninstalled, so code that runs during shutdown already
		// sees getDefault as null.
		TransformationUiJfacePlugin.plugin = null;
		LaunchUIManager.uninstall();
		RunPerspectiveManager.uninstall();
		super.stop(context);
	}

	/**
	 * Returns null before start has finished and after stop, so callers such as loggers receive
	 * null in those windows.
	 */
	public static TransformationUiJfacePlugin getDefault() {
		return TransformationUiJfacePlugin.plugin;
	}

	/**
	 * Sets ModisCo's browser opener as the default browser opener wherever
	 * one of our own openers is currently the default.
	 */
	private static void checkDefaultBrowserPreferences() {

		// Values are written into the instance-scope preference node named after the EMF Facet
		// core bundle, under that bundle's default-viewer keys.
		final IEclipsePreferences preferenceNode = new InstanceScope()
				.getNode("org.eclipse.emf.facet.util.emf.core");

		final IEObjectBrowserOpener defaultEObjectBrowserOpener = IBrowserRegistry.INSTANCE
				.getDefaultEObjectBrowserOpener();
		// The three checks are independent: the EObject and resource defaults are replaced when
		// they are a MiaBrowserOpener, the EPackage default when it is a MetamodelBrowserOpener;
		// any other current default leaves its preference untouched.
		if (defaultEObjectBrowserOpener instanceof MiaBrowserOpener) {
			preferenceNode.put(
					"emf_facet_default_eobject_viewer",
					MODISCO_BROWSER_OPENER_CLASS);
		}
		final IEPackageBrowserOpener defaultEPackageBrowserOpener = IBrowserRegistry.INSTANCE
				.getDefaultEPackageBrowserOpener();
		if (defaultEPackageBrowserOpener instanceof MetamodelBrowserOpener) {
			preferenceNode.put(
					"emf_facet_default_epackage_viewer",
					MODISCO_BROWSER_OPENER_CLASS);
		}
		final IResourceBrowserOpener defaultResourceBrowserOpener = IBrowserRegistry.INSTANCE
				.getDefaultResourceBrowserOpener();
		if (defaultResourceBrowserOpener instanceof MiaBrowserOpener) {
			preferenceNode.put(
					"emf_facet_default_resource_viewer",
					MODISCO_BROWSER_OPENER_CLASS);
		}

	}

}
