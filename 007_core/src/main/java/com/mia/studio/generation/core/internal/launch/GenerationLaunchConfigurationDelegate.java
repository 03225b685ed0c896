/*
 * Launches generation configurations. Before launching, preLaunchCheck asks registered status
 * handlers to save editors and, if configured, to confirm emptying the output directory; the
 * platform then builds the workspace. launch starts the generation as a process registered with
 * the launch. Run and debug modes take the same path, and any other mode is rejected with a
 * CoreException.
 */
package com.mia.studio.generation.core.internal.launch;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class GenerationLaunchConfigurationDelegate extends LaunchConfigurationDelegate
{

	/**
	 * Process type attribute set on each process this delegate creates.
	 */
	public static final String PROCESS_TYPE = "com.mia.studio.generation.core.process";

	/**
	 * Status handlers are looked up by plug-in id and code: code 222 selects the handler for
	 * saving dirty editors and code 223 the empty-directory prompt. The statuses carry no message.
	 */
	protected static final IStatus MIA_GENERATION_SAVE_SCOPED_DIRTY_EDITORS = new Status(IStatus.INFO,
			"com.mia.studio.generation.ui.jface", 222, "", null);

	protected static final IStatus MIA_GENERATION_EMPTY_GEN_DIR = new Status(IStatus.INFO,
			"com.mia.studio.generation.ui.jface", 223, "", null);

	@Override
	public void launch(
			final ILaunchConfiguration configuration,
			final String mode,
			final ILaunch launch,
			final IProgressMonitor monitor) throws CoreException
	{

		if(ILaunchManager.RUN_MODE.equals(mode))
		{
			run(configuration, launch);
		}
		else if(ILaunchManager.DEBUG_MODE.equals(mode))
		{
			debug(configuration, launch);
		}
		else
		{
			throw new CoreException(new Status(
					Status.ERROR,
					"com.mia.studio.generation.core",
					MessageFormat.format("Unknow mode for Mia-Generation : {0}", mode)));
		}
	}

	/**
	 * Lance le process.
	 * 
	 * @param launchConfiguration config de lancement
	 * @param launch launch
	 * @return IProcess
	 * @throws CoreException exception
	 */
	public static IProcess run(ILaunchConfiguration launchConfiguration, ILaunch launch) throws CoreException
	{
		// If creating the GenerationProcess throws IOException, the error is logged and null is
		// returned, so no process is added to the launch.
		IProcess process = null;
		GenerationProcess generationProcess = null;

		try
		{

			IScriptorFactory scriptorFactory = IScriptorFactory.INSTANCE;
			generationProcess = new GenerationProcess(
					launch,
					scriptorFactory.getScriptor(),
					launchConfiguration.getName());

		}
		catch(IOException e)
		{
			MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin.getDefault());
		}

		if(generationProcess != null)
		{

			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put(IProcess.ATTR_PROCESS_TYPE, PROCESS_TYPE);
			// DebugPlugin.newProcess wraps the generation process in an IProcess named after the
			// launch configuration and adds it to the launch.
			process = DebugPlugin.newProcess(launch, generationProcess, launchConfiguration.getName(), attributes);

		}

		return process;
	}

	/**
	 * Lance le process en mode debog.
	 * 
	 * @param configuration config
	 * @param launch : le launch
	 * @throws CoreException exception
	 */
	public static void debug(ILaunchConfiguration configuration, ILaunch launch) throws CoreException
	{

		// Debug mode has no separate behavior and runs the generation exactly as run mode does.
		run(configuration, launch);
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{
		boolean result = true;

		// The empty-directory prompt runs only after the save step succeeds, and a refusal at
		// either step cancels the launch.
		if(!saveBeforeLaunch(configuration, mode, monitor))
		{
			result = false;
		}
		else if(!emptyGenerationDirectory(configuration, mode, monitor))
		{
			result = false;
		}

		return result;
	}

	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{
		// Returning true asks the platform to perform an incremental workspace build before the
		// launch.
		return true;
	}

	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{

		return true;
	}

	@Override
	public IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode)
	{
		// Starts from the project whose bundle symbolic name is stored in the configuration; when
		// none is found, the base list is empty. computeReferencedBuildOrder adds the projects it
		// references, in build order. A failure there is logged as a warning and null is returned.
		IProject project = null;
		IProject[] baseProjects = new IProject[0];
		IProject[] projects = null;

		try
		{
			project = IProjectUtils.findProjectBySymbolicName(getProjectBundleSymbolicName(configuration));
		}
		catch(CoreException e)
		{
			MiaStudioLogger.logWarning(e, MiaStudioGenerationCorePlugin.getDefault());
		}

		if(project != null)
		{
			baseProjects = new IProject[] { project };
		}

		try
		{
			projects = computeReferencedBuildOrder(baseProjects);
		}
		catch(CoreException e)
		{
			MiaStudioLogger.logWarning(e, MiaStudioGenerationCorePlugin.getDefault());
		}

		return projects;
	}

	protected boolean saveBeforeLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{
		boolean result = true;

		monitor.beginTask("", 1);
		try
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
					MIA_GENERATION_SAVE_SCOPED_DIRTY_EDITORS);
			// With no registered handler, the launch goes on. Otherwise the handler receives the
			// configuration and build order, and its Boolean answer decides whether to continue.
			if(prompter != null)
			{
				IProject[] buildOrder = getBuildOrder(configuration, mode);
				result = (Boolean) prompter.handleStatus(null, new Object[] { configuration, buildOrder });
			}
		}
		finally
		{
			monitor.done();
		}

		return result;
	}

	protected boolean emptyGenerationDirectory(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{
		boolean result = true;

		monitor.beginTask("", 1);
		try
		{
			boolean isEmptyGenDir = configuration.getAttribute(
					"emptyGenerationDirectory",
					false);
			boolean isOnScreen = configuration.getAttribute("generateOnScreen", false);
			// The prompt applies only when output is written to disk, so on-screen generation or
			// an unset flag skips it. The handler receives the output directory attribute, or ""
			// when it is unset.
			if(!isOnScreen && isEmptyGenDir)
			{
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(MIA_GENERATION_EMPTY_GEN_DIR);
				if(prompter != null)
				{
					result = (Boolean) prompter.handleStatus(
							null,
							new Object[] { configuration.getAttribute(
									"outputDirectory",
									"") });
				}
			}
		}
		finally
		{
			monitor.done();
		}

		return result;
	}

	private static String getProjectBundleSymbolicName(ILaunchConfiguration configuration)
			throws IllegalStateException
	{

		try
		{
			// A CoreException from reading the attribute is wrapped in an unchecked
			// IllegalStateException.
			return configuration.getAttribute("bundleSymbolicName", "");
		}
		catch(CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

}
