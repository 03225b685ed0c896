/*
 * Runs one generation as a user-visible workspace job and exposes its console output as two
 * readable streams. The constructor builds the generation configuration and links each PrintStream
 * to a piped input stream, which a reader on another thread drains through getOutStream and
 * getErrStream. runInWorkspace calls runGeneration, which saves the launch configuration, calls
 * doGenerate and refreshes resources. doGenerate loads the model, then drives a GenerationManager
 * whose log manager writes into the pipes. The streams are closed when generation ends, which
 * gives readers end of stream.
 */
package com.mia.studio.generation.core.internal.launch;

import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.core.log.StreamLogManager;
import com.mia.core.util.AbortedException;
import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.IFolderUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.messages.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.RefreshUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.GenerationScenarioConfiguration;
import scriptor.generic.kernel.internal.GenerationUnitConfiguration;
import scriptor.generic.kernel.internal.IGenerationLaunchConstants;

/**
 * Classe qui lance la gnrationn en elle mme.
 * 
 */
public final class GenerationJob extends WorkspaceJob
{

	/**
	 * Configuration
	 */
	private final AbstractGenerationConfiguration config;

	/**
	 * Flot des messages vers la sotie standard
	 */
	private final InputStream inOut;

	/**
	 * Flot des messages vers la sotie d'erreur
	 */
	private final InputStream inErr;

	/**
	 * Flot des messages vers la sotie standard
	 */
	private final PrintStream out;

	/**
	 * Flot des messages vers la sotie d'erreur
	 */
	private final PrintStream err;

	/**
	 * Constructeur
	 * 
	 * @param launch lance de configuration.
	 * @param name nom du job.
	 */
	public GenerationJob(final ILaunch launch, Scriptor scriptor, final String name) throws IOException
	{
		// setUser(true) marks the job as user-initiated, so the platform shows its progress to the
		// user.
		super(name);
		setUser(true);

		// A failure while reading the launch attribute does not stop construction, because
		// createConfig then falls back to a unit configuration.
		config = createConfig(launch.getLaunchConfiguration(), scriptor);
		// Connecting each PipedOutputStream to its PipedInputStream is what can throw IOException.
		// Bytes printed to out or err become readable from inOut or inErr, and a writer blocks
		// once the pipe buffer is full and nothing reads it.
		PipedInputStream pInOut = new PipedInputStream();
		PipedOutputStream outOut = new PipedOutputStream(pInOut);

		inOut = new BufferedInputStream(pInOut);

		PipedInputStream pInErr = new PipedInputStream();
		PipedOutputStream outErr = new PipedOutputStream(pInErr);

		inErr = new BufferedInputStream(pInErr);

		err = new PrintStream(outErr);
		out = new PrintStream(outOut);

		installTimeMonitor(this);
	}

	public AbstractGenerationConfiguration getConfig()
	{
		return config;
	}

	/**
	 * When the "generationUnitDataID" attribute is absent, a scenario configuration is built;
	 * otherwise a unit configuration is built. If reading the attribute throws CoreException, the
	 * error is logged and c stays null, so the unit configuration is used as well.
	 */
	private static AbstractGenerationConfiguration createConfig(final ILaunchConfiguration launchConfiguration,
			Scriptor scriptor)
	{

		final Object result;

		AbstractGenerationConfiguration c = null;

		try
		{
			if(launchConfiguration.getAttribute("generationUnitDataID", (String) null) == null)
			{
				c = new GenerationScenarioConfiguration(launchConfiguration, scriptor);
			}
		}
		catch(CoreException e)
		{
			MiaStudioLogger.logError(e, MiaStudioGenerationCorePlugin.getDefault());
		}

		if(c == null)
		{
			c = new GenerationUnitConfiguration(launchConfiguration, scriptor);
		}

		result = c;

		return (AbstractGenerationConfiguration) result;
	}

	/**
	 * Acts only when the platform runs in debug mode. The chrono field first holds the start time
	 * recorded in running, then the elapsed time computed in done, which is printed to out. For
	 * example, a start at 1000 ms and an end at 1250 ms prints "[name] finished in 250 ms".
	 */
	private void installTimeMonitor(Job job)
	{
		if(Platform.inDebugMode())
		{
			job.addJobChangeListener(new IJobChangeListener()
			{

				private long chrono;

				@Override
				public void sleeping(IJobChangeEvent event)
				{
				}

				@Override
				public void scheduled(IJobChangeEvent event)
				{
				}

				@Override
				public void running(IJobChangeEvent event)
				{
					chrono = System.currentTimeMillis();
				}

				@Override
				public void done(IJobChangeEvent event)
				{
					chrono = System.currentTimeMillis() - chrono;
					GenerationJob.this.out.println(MessageFormat.format(
							"[{0}] finished in {1} ms",
							event.getJob().getName(),
							chrono));
				}

				@Override
				public void awake(IJobChangeEvent event)
				{
				}

				@Override
				public void aboutToRun(IJobChangeEvent event)
				{
				}
			});
		}
	}

	public InputStream getOutStream()
	{
		return inOut;
	}

	public InputStream getErrStream()
	{
		return inErr;
	}

	/**
	 * Loading takes 30 of the 100 progress ticks and generation takes 70. When neither a
	 * model-manager URI nor a model URI is set, model stays null and the generation manager is
	 * created without a model.
	 */
	private void doGenerate(IProgressMonitor progressMonitor) throws CoreException
	{
		Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();

		SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
		monitor.beginTask(MessageFormat.format(Messages.GenerationJob_JobLabel, config.getName()), 100);

		MiaResource model = null;

		if(config.getModelManagerSelectedURI() != null)
		{
			model = loadModelFromManager(scriptor, monitor.newChild(30));
		}
		else if(config.getModelURI() != null)
		{
			model = loadModelFromMiaResourceSet(scriptor, monitor.newChild(30));
		}

		// Cancellation is checked only between loading and generation; runGeneration turns this
		// exception into a CANCEL status.
		if(monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}

		monitor.subTask(Messages.GenerationJob_Generating);
		GenerationManager generationManager = IGenerationManagerFactory.INSTANCE.createInstance(scriptor, config,
				model);

		// The log manager is attached for this run only and detached in the finally block, so
		// later logging by the manager does not reach this job's streams.
		generationManager.setLogManager(createLogManager(scriptor));

		try
		{
			generationManager.generate(GenerationErrorHandler.NULL_HANDLER, monitor.newChild(70));

			// The target directory is refreshed only when files are written to disk and the
			// configuration asks for it. A directory outside the workspace yields no container and
			// is skipped.
			if(!config.useOnScreenGenerationMode() && config.refreshGenerationDirectoryWhenCompleted())
			{
				File file = config.getTargetGenerationDirectory();

				IContainer folder = IFolderUtils.getWorkspaceContainerFromPath(Path.fromOSString(file.getAbsolutePath()));

				if(folder != null)
				{
					folder.refreshLocal(IResource.DEPTH_INFINITE, monitor.newChild(10));
				}
			}
		}
		catch(EvaluationException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(),
					e));
		}
		catch(AbortedException ex)
		{
			// An abort is reported with its message plus only the first stack frame named
			// "__invoke_user_code__". The text goes to the generation console and the exception is
			// not rethrown.
			StringWriter writer = new StringWriter();
			PrintWriter pwriter = new PrintWriter(writer);
			pwriter.print(ex.getMessage() + '\n');

			for(StackTraceElement element : ex.getStackTrace())
			{
				if(element.getMethodName().equals("__invoke_user_code__"))
				{
					pwriter.println("\tat " + element);
					break;
				}
			}
			generationManager.getConsole().submitRequest(writer.getBuffer().toString());
		}
		catch(RuntimeException ex)
		{
			// Any other runtime failure during generation or refresh is written with its full
			// stack trace to the generation console and is not rethrown.
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			generationManager.getConsole().submitRequest(writer.getBuffer().toString());
		}
		finally
		{
			generationManager.setLogManager(null);

			if(progressMonitor != null && !(progressMonitor instanceof SubMonitor))
			{
				progressMonitor.done();
			}
		}
	}

	/**
	 * Loads through the scriptor's resource set with the configured resource factory, public
	 * visibility and no load options. A ConnectorException is wrapped in an ERROR CoreException.
	 */
	private MiaResource loadModelFromMiaResourceSet(Scriptor scriptor, SubMonitor monitor) throws CoreException
	{
		monitor.subTask(MessageFormat.format(Messages.GenerationJob_LoadingModel, config.getModelURI()));

		MiaResource model = null;

		try
		{
			model = scriptor.getMiaResourceSet().loadModel(
					config.getResourceFactory(),
					config.getModelURI(),
					VisibilityKind.PUBLIC,
					new HashMap<>());
		}
		catch(ConnectorException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(),
					e));
		}

		return model;
	}

	/**
	 * Reuses the resource the model manager already holds for uri, or opens it when none is
	 * loaded. With refresh set on a loaded resource, unsaved changes are undone and the set's
	 * existing model for that URI is removed, so getOrAddModelFromResource wraps the reverted
	 * content. Model-manager and connector errors become ERROR CoreExceptions.
	 */
	public static MiaResource loadModelFromManager(
			MiaResourceSet resourceSet,
			URI uri,
			MetamodelDefinition metamodel,
			boolean refresh,
			IProgressMonitor monitor) throws CoreException
	{

		monitor.subTask(MessageFormat.format(Messages.GenerationJob_LoadingModel, uri));

		MiaResource model = null;

		try
		{
			IModelManager modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();

			Resource resource = modelManager.getLoadedResource(uri);
			if(resource == null)
			{
				resource = modelManager.open(uri);
			}
			else if(refresh)
			{
				modelManager.undoChangesSinceLastSave(resource);
				MiaResource oldModel = resourceSet.getModelByURI(resource.getURI());
				if(oldModel != null)
				{
					resourceSet.removeModel(oldModel);
				}
			}

			model = resourceSet.getOrAddModelFromResource(resource, metamodel);
		}
		catch(ModelManagerException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(),
					e));
		}
		catch(ConnectorException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(),
					e));
		}

		return model;
	}

	/**
	 * Delegates loading to GenerationLaunchUtils using the configuration's URI, refresh flag and
	 * metamodel. The loaded model is passed to updateAdditionalData before it is returned.
	 */
	private MiaResource loadModelFromManager(Scriptor scriptor, SubMonitor monitor) throws CoreException
	{
		URI uri = config.getModelManagerSelectedURI();
		boolean refresh = config.refreshModelBeforeUse();
		MetamodelDefinition metamodel = config.getMetamodel();

		MiaResource model = GenerationLaunchUtils.loadModelFromManager(scriptor.getMiaResourceSet(), uri, metamodel,
				refresh, monitor);

		config.updateAdditionalData(model);
		return model;

	}

	private LogManager createLogManager(Scriptor scriptor)
	{

		// On crer un StreamLogManager pour l'affichage des trace dans
		// la fentre
		StreamLogManager logManager = new StreamLogManager();
		logManager.setErrStream(err);
		logManager.setOutStream(out);
		logManager.setEvaluationStream(out);

		// On installe le LogManager headless le temps de l'ajouter
		// au MultiLogManager.
		scriptor.installHeadlessLogManager();

		// getLogManager must be read while the headless manager is installed. Uninstalling it
		// right after leaves the scriptor's log setup as it was before this call.
		LogManager result = new MultiLogManager(new LogManager[] { logManager, scriptor.getLogManager() });
		scriptor.uninstallHeadlessLogManager();

		return result;
	}

	/**
	 * Saving a working copy first makes the stored launch configuration match the one in use.
	 * RefreshUtil then refreshes the resources named by the configuration's refresh settings. Both
	 * cancellation and AbortedException produce a CANCEL status that is printed to out and logged,
	 * while a CoreException propagates.
	 */
	private IStatus runGeneration(IProgressMonitor monitor) throws CoreException
	{

		IStatus status = Status.OK_STATUS;
		try
		{
			if(config.getConfiguration() instanceof ILaunchConfigurationWorkingCopy)
			{
				((ILaunchConfigurationWorkingCopy) config.getConfiguration()).doSave();
			}
			doGenerate(monitor);
			RefreshUtil.refreshResources(config.getConfiguration(), monitor);
			status = new Status(
					IStatus.OK,
					"com.mia.studio.generation",
					IStatus.OK,
					Messages.GenerationJob_GenerationCompleted,
					null);
		}
		catch(OperationCanceledException e)
		{
			status = new Status(
					IStatus.CANCEL,
					"com.mia.studio.generation",
					IStatus.OK,
					Messages.GenerationJob_EvaluationAborted,
					null);
			out.println(Messages.GenerationJob_EvaluationAborted);
			MiaStudioGenerationCorePlugin.getDefault().getLog().log(status);
			return status;
		}
		catch(AbortedException e)
		{
			status = new Status(
					IStatus.CANCEL,
					"com.mia.studio.generation",
					IStatus.OK,
					Messages.GenerationJob_EvaluationAborted,
					null);
			out.println(Messages.GenerationJob_EvaluationAborted);
			MiaStudioGenerationCorePlugin.getDefault().getLog().log(status);
			return status;
		}
		finally
		{
			// Closing in finally gives stream readers end of stream on every outcome, including a
			// thrown CoreException.
			closeStreams();
		}
		return status;
	}

	private void closeStreams()
	{

		out.close();
		err.close();
	}

	/**
	 * A CoreException is rethrown unchanged for the job framework to report. Any other Throwable,
	 * errors included, is logged and returned as an ERROR status whose message includes the
	 * exception's message.
	 */
	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
	{
		IStatus result = null;

		try
		{
			result = Status.OK_STATUS;
			result = runGeneration(monitor);
		}
		catch(CoreException ex)
		{
			throw ex;
		}
		catch(Throwable ex)
		{
			MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
			result = new Status(
					IStatus.ERROR,
					"com.mia.studio.generation",
					IStatus.ERROR,
					MessageFormat.format(Messages.GenerationJob_EvalutionFailed, ex.getMessage()),
					ex);
		}
		finally
		{
			// Falls back to OK_STATUS only when no outcome was recorded, so cancel and error
			// statuses reach the caller.
			if(result == null)
			{
				result = Status.OK_STATUS;
			}
		}
		return result;

	}

	/**
	 * Places the job in the scenario-generation family, so the job manager can find, join or
	 * cancel it by that family.
	 */
	@Override
	public boolean belongsTo(Object family)
	{
		return IGenerationLaunchConstants.FAMILY_SCENARIO_GENERATION.equals(family);
	}

}
