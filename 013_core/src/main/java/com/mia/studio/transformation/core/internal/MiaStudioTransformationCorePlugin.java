/*
 * Plugin activator that publishes itself and its bundle context through static fields, and on
 * start registers a transformation engine factory as an OSGi service and installs the post-build
 * hook. stop reverses this: it closes the scriptor factory and any log manager, uninstalls the
 * hook and clears both statics. getLogManager lazily combines the platform LogManager service with
 * a file log manager, and the combined manager ignores closeAll until stop has set the stopping
 * flag.
 */
package com.mia.studio.transformation.core.internal;

import com.mia.core.log.FileLogManager;
import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.TransformationEngineFactory;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.builder.PostBuildHook;
import com.mia.studio.transformation.core.internal.openapi.DefaultTransformationEngineFactory;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import scriptor.trans.ScriptorDirectories;

public class MiaStudioTransformationCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.mia.studio.transformation.core";
	private static BundleContext context;
	private static MiaStudioTransformationCorePlugin instance;

	public static BundleContext getContext()
	{
		return context;
	}

	private ServiceReference fLogManagerReference;
	private LogManager fLogManager;
	/**
	 * Set at the start of stop so that the closeAll override in getLogManager closes the combined
	 * manager; any closeAll made before that is ignored.
	 */
	boolean stopping;

	/**
	 * @return the singleton instance.
	 */
	public static MiaStudioTransformationCorePlugin getDefault()
	{
		return instance;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception
	{
		super.start(bundleContext);
		context = bundleContext;
		instance = this;
		try
		{

			// A failure to create the factory is only logged as a warning, so start still installs
			// the post-build hook.
			OsgiServiceUtils.registerOsgiService(TransformationEngineFactory.class, bundleContext,
					DefaultTransformationEngineFactory.newFactory());
		}
		catch (EngineException e)
		{
			MiaStudioLogger.logWarning("Failed to register a Mia Generation Engine service on platform", this);
		}
		PostBuildHook.install();
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception
	{
		// This must come before fLogManager.closeAll below, otherwise the overridden closeAll
		// would ignore the call.
		this.stopping = true;
		IScriptorFactory.INSTANCE.close();
		if (fLogManager != null)
		{
			fLogManager.closeAll();
		}
		PostBuildHook.uninstall();
		super.stop(bundleContext);
		context = null;
		instance = null;
	}

	/**
	 * Must be called between start and stop, because it reads the static context. Returns null
	 * while no LogManager service is registered, and looks the service up again on the next call.
	 * userDirectory is only used the first time the combined manager is built; later calls return
	 * the cached one.
	 */
	public LogManager getLogManager(File userDirectory)
	{
		if (fLogManagerReference == null)
		{
			fLogManagerReference = context.getServiceReference(LogManager.class.getName());
		}
		if (fLogManager == null && fLogManagerReference != null)
		{
			fLogManager = (LogManager) context.getService(fLogManagerReference);

			if (fLogManager != null)
			{
				FileLogManager fileLogMan = new FileLogManager(ScriptorDirectories.createLogFilesDescription(userDirectory));
				fileLogMan.setClosable(false);
				// The anonymous subclass guards closeAll with the plugin's stopping flag, so
				// callers cannot close the shared logs during the session.
				fLogManager = new MultiLogManager(new LogManager[] { fLogManager, fileLogMan })
				{

					@Override
					public void closeAll()
					{
						if (stopping)
						{
							super.closeAll();
						}
					}
				};

			}
		}
		return fLogManager;
	}

}
