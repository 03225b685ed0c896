/*
 * Launches a transformation by first waiting for any running scenario-evaluation jobs, then
 * wrapping the launch in a TransformationProcess registered with the debug framework. Debug mode
 * behaves exactly like run mode, and any other mode is rejected.
 */
package com.mia.studio.transformation.core.internal.launch;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;
import com.mia.studio.transformation.internal.launch.ITransformationLaunchConstants;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;

public class TransformationLaunchConfigurationDelegate implements	ILaunchConfigurationDelegate {

	public static final String PROCESS_TYPE = "com.mia.studio.transformation.core.process"; //$NON-NLS-1$

	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// Wait for any running scenario evaluation to finish first
		try {
			Job.getJobManager().join(
					ITransformationLaunchConstants.FAMILY_SCENARIO_EVALUATION,
					monitor);
		} catch (Exception ex) {
			// A failed or interrupted join is only logged, and the launch goes ahead anyway.
			MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
		}

		if (ILaunchManager.RUN_MODE.equals(mode))
			run(configuration, launch);

		else if (ILaunchManager.DEBUG_MODE.equals(mode))
			debug(configuration, launch);

		else
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.mia.studio.transformation.core", MessageFormat.format("Unknow mode for Mia-Transformation : {0}", mode))); //$NON-NLS-1$

	}

	/**
	 * The process is named after the configuration and gets its scriptor from the factory. The
	 * PROCESS_TYPE attribute tags the resulting IProcess with this plugin's process type. launch()
	 * ignores the returned process.
	 */
	public static IProcess run(ILaunchConfiguration launchConfiguration,
			ILaunch launch) throws CoreException {

		IProcess process = null;
		TransformationProcess transformationProcess = new TransformationProcess(
				launch, IScriptorFactory.INSTANCE.getScriptor(),
				launchConfiguration.getName());

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IProcess.ATTR_PROCESS_TYPE, PROCESS_TYPE);
		process = DebugPlugin.newProcess(launch, transformationProcess,
				launchConfiguration.getName(), attributes);

		return process;
	}

	/**
	 * No separate debug behaviour: the scenario simply runs.
	 */
	public static void debug(ILaunchConfiguration configuration, ILaunch launch)
			throws CoreException {

		run(configuration, launch);

	}

}
