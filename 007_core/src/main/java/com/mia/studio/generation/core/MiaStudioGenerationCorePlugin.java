package com.mia.studio.generation.core;

import com.mia.core.log.FileLogManager;
import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.GenerationEngineFactory;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.builder.PostBuildHook;
import com.mia.studio.generation.core.internal.launch.GenerationUnitDataLifecycleManager;
import com.mia.studio.generation.core.internal.openapi.DefaultGenerationEngineFactory;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import scriptor.generic.ScriptorDirectories;

/**
 * The activator class controls the plug-in life cycle
 */
public class MiaStudioGenerationCorePlugin extends Plugin {
	
	/**
	 * Set in start and cleared in stop, so it is null whenever the bundle is not active; callers
	 * of getContext and getLogManager must run between the two.
	 */
	private static BundleContext context;
	// The shared instance
	private static MiaStudioGenerationCorePlugin instance;
	
	public static final String PLUGIN_ID = "com.mia.studio.generation.core";
		
	private ServiceReference fLogManagerReference;
	private LogManager fLogManager;
	
	/**
	 * The plug-in bundle context
	 */
	public static BundleContext getContext() {
		return context;
	}
	
	/**
	 * The constructor
	 */
	public MiaStudioGenerationCorePlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see Plugin#start(BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// The superclass must start first; the static context and instance are published before
		// the hooks install so code they trigger can already reach them.
		super.start(bundleContext);
		MiaStudioGenerationCorePlugin.context = bundleContext;
		instance = this;
		PostBuildHook.install();
		GenerationUnitDataLifecycleManager.install();
		
		try {
			// A failure to build the engine factory is only logged as a warning, so the bundle
			// still starts without that service registered.
			OsgiServiceUtils.registerOsgiService(GenerationEngineFactory.class, bundleContext, DefaultGenerationEngineFactory.newFactory());
		} catch (EngineException e) {
			MiaStudioLogger.logWarning("Failed to register a Mia Generation Engine service on platform", this);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see Plugin#stop(BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Releases the log service obtained in getLogManager; this must happen before the static
		// context is cleared below, as it goes through that context.
		if (fLogManagerReference != null) context.ungetService(fLogManagerReference);
		MiaStudioGenerationCorePlugin.context = null;
		instance = null;
		// Closes any scriptor created through the factory singleton before the hooks are removed.
		IScriptorFactory.INSTANCE.close();
		PostBuildHook.uninstall();
		GenerationUnitDataLifecycleManager.uninstall();
		super.stop(bundleContext);
	}
	
	/**Return the singleton instance of this plugin. May be <code>null</code> if this plugin is not started yet
	 * @return the instance
	 */
	public static MiaStudioGenerationCorePlugin getDefault() {
		return instance;
	}
	
	/**Return a singleton instance of LogManager that can be used to write loggings.
	 * @param userDirectory
	 * Is the Mia Studio user directory, typically specified in the user preferences.
	 * @return the instance.
	 */
	public LogManager getLogManager(File userDirectory) {
		// Lazily resolved once; if no LogManager service is registered the reference stays null
		// and the lookup is retried on the next call.
		if (fLogManagerReference == null) fLogManagerReference = context.getServiceReference(LogManager.class.getName());
		// With no service reference, fLogManager stays null and this method returns null, so no
		// file logger is created either.
		if (fLogManager == null && fLogManagerReference != null) {
			fLogManager = (LogManager) context.getService(fLogManagerReference);
			LogManager fileLogManager = new FileLogManager(ScriptorDirectories.createLogFilesDescription(userDirectory));
			// The file logger is always added; when the platform service also exists both receive
			// every log through a MultiLogManager.
			if (fLogManager == null) fLogManager = fileLogManager;
			else fLogManager = new MultiLogManager(new LogManager[] {fLogManager, fileLogManager});
		}
		// Cached after the first successful build, so a different userDirectory on later calls has
		// no effect.
		return fLogManager;
	}

}
