/*
 * Runs a transformation scenario as a user-visible workspace job and exposes its console text
 * through two pipes, which callers read with getOutStream and getErrStream. runInWorkspace builds
 * the evaluation context lazily through a factory. It swaps in a log manager that writes both to
 * the pipes and to the scriptor's headless log manager. It also registers a listener that turns
 * evaluation events into progress ticks and turns a cancel request into AbortedException. Every
 * run holds a lock on the class, so these jobs evaluate one at a time in this process; finally
 * restores the scriptor's previous log manager, removes the listener and closes the write ends of
 * the pipes.
 */
package com.mia.studio.transformation.core.internal.launch;

import com.mia.common.util.Strings;
import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.core.log.StreamLogManager;
import com.mia.core.util.AbortedException;
import com.mia.resource.MiaResource;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;
import com.mia.studio.transformation.core.internal.messages.Messages;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;
import com.mia.studio.transformation.internal.launch.ITransformationLaunchConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.emf.common.util.URI;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.EvaluationAdapter;
import scriptor.trans.rules.IEvaluationManager;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.RuleSetCaller;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioWriteModel;
import scriptor.trans.rules.Service;

public class TransformationJob extends WorkspaceJob {

	/**
	 * Defers context creation, so the constructor does not resolve the artefact; a missing
	 * artefact only surfaces when getContext is first called.
	 */
	private interface ContextFactory {
		EvaluationScenarioLaunchContext createContext() throws CoreException;
	}

	/**
	 * Adds TICK units of progress for each model loaded or written and each rule set evaluated,
	 * and checks for cancellation in every callback it overrides.
	 */
	private static class EvaluationListenerMonitor extends EvaluationAdapter {
		private final static int TICK = 10;
		private final IProgressMonitor fMonitor;

		/**
		 * Cancellation works by throwing AbortedException out of the evaluation callback, which
		 * runInWorkspace turns into a CANCEL status. done() is called first because
		 * scenarioEvaluated will not follow an abort.
		 */
		private void checkCanceled() {
			if (fMonitor.isCanceled()) {
				fMonitor.done();
				throw new AbortedException();
			}
		}

		public EvaluationListenerMonitor(IProgressMonitor monitor) {
			fMonitor = monitor;
		}

		private void incrementTick() {
			fMonitor.worked(TICK);
		}

		@Override
		public void modelAboutToLoad(ScenarioLoadModel element, MiaResource model, String format, File file) {
			fMonitor.subTask(MessageFormat.format(Messages.TransformationJob_LoadingModel, element.getModelID()));
			checkCanceled();
		}

		@Override
		public void modelAboutToWrite(ScenarioWriteModel element, MiaResource model, String format, File file) {
			fMonitor.subTask(MessageFormat.format(Messages.TransformationJob_WritingModel, element.getModelID()));
			checkCanceled();

		}

		@Override
		public void modelAboutToLoad(ScenarioLoadModel element, MiaResource model, String format, URI uri) {
			fMonitor.subTask(MessageFormat.format(Messages.TransformationJob_LoadingModel, element.getModelID()));
			checkCanceled();
		}

		@Override
		public void modelAboutToWrite(ScenarioWriteModel element, MiaResource model, String format, URI uri) {
			fMonitor.subTask(MessageFormat.format(Messages.TransformationJob_WritingModel, element.getModelID()));
			checkCanceled();
		}

		@Override
		public void modelLoaded(ScenarioLoadModel element, MiaResource model, String format, File file) {
			incrementTick();
			checkCanceled();
		}

		@Override
		public void modelWritten(ScenarioWriteModel element, MiaResource model, String format, File file) {
			incrementTick();
			checkCanceled();
		}

		@Override
		public void modelLoaded(ScenarioLoadModel element, MiaResource model, String format, URI uri) {
			incrementTick();
			checkCanceled();

		}

		@Override
		public void modelWritten(ScenarioWriteModel element, MiaResource model, String format, URI uri) {
			incrementTick();
			checkCanceled();
		}

		@Override
		public void ruleSetAboutToEvaluate(RuleSet ruleSet) {
			fMonitor.subTask(MessageFormat.format(Messages.TransformationJob_Evaluating, ruleSet.getName()));
			checkCanceled();
		}

		@Override
		public void ruleSetEvaluated(RuleSet ruleSet) {
			incrementTick();
			checkCanceled();
		}

		@Override
		public void scenarioAboutToEvaluate(Scenario scenario) {
			// Total work is sub-element count times TICK times 2; for example, a scenario with 5
			// sub-elements gets 5 * 10 * 2 = 100 units, and each load, write or rule set adds 10.
			fMonitor.beginTask(MessageFormat.format(Messages.TransformationJob_RunningScenario, scenario.getName()), scenario.getAllSubElementsCount() * TICK * 2);
			checkCanceled();
		}

		@Override
		public void scenarioEvaluated(Scenario scenario) {
			fMonitor.done();
		}

		@Override
		public void transformationFailed(Exception error) {
			fMonitor.done();
		}

		@Override
		public void ruleAboutToEvaluate(QARule rule) {
			checkCanceled();
		}

		/**
		 * Only adds the cancel check; whether the action applies is left to the adapter's default
		 * answer.
		 */
		@Override
		public boolean ruleActionAboutToApply(QARule rule) {
			checkCanceled();
			return super.ruleActionAboutToApply(rule);
		}

		@Override
		public void ruleActionApplied(QARule rule) {
			checkCanceled();
		}

		@Override
		public void ruleEvaluated(QARule rule) {
			checkCanceled();
		}

		@Override
		public void ruleQueryAboutToApply(QARule rule) {
			checkCanceled();
		}

		@Override
		public void ruleQueryApplied(QARule rule, List contexts) {
			checkCanceled();
		}

		@Override
		public void ruleSetAboutToCall(RuleSetCaller element) {
			checkCanceled();
		}

		@Override
		public void ruleSetCalled(RuleSetCaller element) {
			checkCanceled();
		}

		@Override
		public void ruleSetPassAboutToEvaluate(RuleSet ruleSet, int passCount) {
			checkCanceled();
		}

		@Override
		public void ruleSetPassEvaluated(RuleSet ruleSet, int passCount) {
			checkCanceled();
		}

		@Override
		public void serviceAboutToEvaluate(Service service, List parameters) {
			checkCanceled();
		}

		@Override
		public void serviceEvaluated(Service service, List parameters, Object result) {
			checkCanceled();
		}
	}

	/**
	 * Console line layout: the date, then the message.
	 */
	private static final String MSG_FORMAT = "{0} : {1}"; //$NON-NLS-1$

	private final ContextFactory fContextFactory;
	/**
	 * Read ends of the pipes; the out and err print streams write into them. A pipe writer blocks
	 * once the pipe buffer is full, so readers must drain these streams while the job runs.
	 */
	private final PipedInputStream inOut;
	private final PipedInputStream inErr;

	private final PrintStream out;
	private final PrintStream err;

	/**
	 * Copied from the context at the start of each run.
	 */
	private boolean fGenerateTrace;

	/**
	 * Cached by getContext after the first successful creation.
	 */
	private EvaluationScenarioLaunchContext fContext;

	private final ILaunch fLaunch;

	public TransformationJob(final ILaunch launch, final Scriptor scriptor, String name) throws CoreException {
		super(name);

		fLaunch = launch;
		setUser(true);

		// Captures the launch and the scriptor; the launch configuration is read when
		// createContext runs, not when the job is built.
		fContextFactory = new ContextFactory() {

			public EvaluationScenarioLaunchContext createContext() throws CoreException {
				return new EvaluationScenarioLaunchContext(scriptor.getEvaluationManager(), ILaunchPropertiesFactory.INSTANCE.create(launch.getLaunchConfiguration()),
						getArtefact(launch.getLaunchConfiguration()));
			}
		};

		PipedOutputStream outOut, outErr;
		try {
			inOut = new PipedInputStream();
			outOut = new PipedOutputStream(inOut);
			inErr = new PipedInputStream();
			outErr = new PipedOutputStream(inErr);

			err = new PrintStream(outErr);
			out = new PrintStream(outOut);
		} catch (IOException ex) {
			// A failure to connect the pipes becomes a CoreException under the plugin id.
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.transformation.core", ex.getMessage(), ex)); //$NON-NLS-1$
		}

		installTimeMonitor(this);
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	/**
	 * Looks up the artefact only when both the bundle name and the scenario name attributes are
	 * non-empty. If either is empty or nothing is found, it throws a CoreException naming both
	 * values. TransformationLaunchHelper.getArtefact returns null in that case instead.
	 */
	protected static MSTransformationScenario getArtefact(ILaunchConfiguration config) throws CoreException {
		MSTransformationScenario artefact = null;
		String bundleSymbolicName = config.getAttribute("mia.transformation.bundleSymbolicName", (String) null); //$NON-NLS-1$
		String artefactName = config.getAttribute("mia.transformation.scenarioName", (String) null); //$NON-NLS-1$

		if (!Strings.isEmpty(bundleSymbolicName) && !Strings.isEmpty(artefactName)) {
			artefact = (MSTransformationScenario) ITransformationArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, artefactName);
		}

		if (artefact == null) {
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.transformation.core", MessageFormat.format("No such artifact [bundleSymbolicName: \"{0}\", name:\"{1}\"]", bundleSymbolicName, artefactName))); //$NON-NLS-1$
		}

		return artefact;
	}

	/**
	 * Only in debug mode: times the job from running to done and prints the elapsed milliseconds
	 * to the out stream.
	 */
	private void installTimeMonitor(Job job) {
		if (Platform.inDebugMode()) {
			job.addJobChangeListener(new JobChangeAdapter() {

				private long chrono;

				@Override
				public void running(IJobChangeEvent event) {
					chrono = System.currentTimeMillis();
				}

				public void done(IJobChangeEvent event) {
					// chrono holds the start time until here; for example, a start at 1000 and a
					// finish at 1250 prints 250 ms.
					chrono = System.currentTimeMillis() - chrono;
					out.println(MessageFormat.format("[{0}] finished in {1} ms", event.getJob().getName(), Long.valueOf(chrono))); //$NON-NLS-1$
				}
			});
		}
	}

	public InputStream getOutStream() {
		return inOut;
	}

	public InputStream getErrStream() {
		return inErr;
	}

	public boolean isGenerateTrace() {
		return fGenerateTrace;
	}

	private void setGenerateTrace(boolean generateTrace) {
		fGenerateTrace = generateTrace;
	}

	/**
	 * If creation fails, fContext stays null, so the next call tries again.
	 */
	public EvaluationScenarioLaunchContext getContext() throws CoreException {
		if (fContext == null)
			fContext = fContextFactory.createContext();

		return fContext;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		IStatus status = Status.OK_STATUS;

		// The lock is on the class, not the instance, so runs of all TransformationJob instances
		// are serialized.
		synchronized (TransformationJob.class) {
			EvaluationScenarioLaunchContext context;
			try {
				context = getContext();
			} catch (CoreException ex) {
				// Closes the pipes so readers reach end of stream rather than waiting; the
				// exception still propagates.
				closeStreams();
				throw ex;
			}

			setGenerateTrace(context.generateTrace());
			IEvaluationManager evaluationManager = context.getManager();
			// Saved here so finally can put it back whatever the outcome.
			LogManager oldLogManager = evaluationManager.getScriptor().getLogManager();
			EvaluationListenerMonitor evaluationMonitor = new EvaluationListenerMonitor(monitor);
			LogManager evaluationLogManager = createLogManager(context);

			try {
				evaluationLogManager.getEvaluationConsole().submitRequest("---- #### ----"); //$NON-NLS-1$
				evaluationLogManager.getEvaluationConsole().submitRequest(MessageFormat.format(MSG_FORMAT, getDate(), Messages.TransformationJob_StartMessage));

				// An unsaved working copy is written back before evaluation begins.
				if (context.getLaunchConfig() instanceof ILaunchConfigurationWorkingCopy)
					((ILaunchConfigurationWorkingCopy) context.getLaunchConfig()).doSave();

				// The start banners above go through evaluationLogManager directly, so they do not
				// depend on this swap.
				evaluationManager.getScriptor().setLogManager(evaluationLogManager);
				evaluationManager.addEvaluationListener(evaluationMonitor);

				context.evaluate();

				evaluationLogManager.getEvaluationConsole().submitRequest(MessageFormat.format(MSG_FORMAT, getDate(), Messages.TransformationJob_SuccessMessage));

			} catch (AbortedException e) {
				// On cancel, a message goes to the out pipe, and the CANCEL status is logged to
				// the plugin log and returned.
				out.println(MessageFormat.format(MSG_FORMAT, getDate(), Messages.TransformationJob_AbortionMessage));
				status = new Status(IStatus.CANCEL, "com.mia.studio.transformation.core", Messages.TransformationJob_AbortionMessage); //$NON-NLS-1$
				MiaStudioTransformationCorePlugin.getDefault().getLog().log(status);
			} catch (CoreException ex) {
				// Rethrown unchanged; finally still restores the scriptor's state and closes the
				// pipes.
				throw ex;
			} catch (Throwable ex) {
				// Any other throwable, including Errors, is reported as a returned ERROR status
				// rather than thrown.
				status = new Status(IStatus.ERROR, "com.mia.studio.transformation.core", MessageFormat.format(Messages.TransformationJob_UnexpectedErrorMessage, context.getArtefact() //$NON-NLS-1$
						.getName()), ex);

				// Flushes out first so buffered output appears before the stack trace.
				out.flush();
				ex.printStackTrace(err);
				err.flush();
				evaluationLogManager.getEvaluationConsole().submitRequest(MessageFormat.format(MSG_FORMAT, getDate(), Messages.TransformationJob_FailureMessage));
			} finally {
				evaluationManager.getScriptor().setLogManager(oldLogManager);
				evaluationManager.removeEvaluationListener(evaluationMonitor);

				// Closing here ends the readers' streams after every outcome.
				closeStreams();
			}
		}

		return status;
	}

	/**
	 * err goes to the err pipe; both the plain output stream and the evaluation stream go to the
	 * out pipe. The scriptor's log manager is read after installHeadlessLogManager, so the
	 * combination includes whatever that call installs.
	 */
	private LogManager createLogManager(EvaluationScenarioLaunchContext context) {
		StreamLogManager logManager = new StreamLogManager();
		logManager.setErrStream(err);
		logManager.setOutStream(out);
		logManager.setEvaluationStream(out);

		Scriptor scriptor = context.getManager().getScriptor();
		scriptor.installHeadlessLogManager();

		return new MultiLogManager(new LogManager[] { logManager, scriptor.getLogManager() });
	}

	/**
	 * Closes only the write ends; the input streams stay with their readers.
	 */
	private void closeStreams() {
		out.close();
		err.close();
	}

	/**
	 * Membership in this family lets the launch delegate join every running evaluation before it
	 * starts another.
	 */
	@Override
	public boolean belongsTo(Object family) {
		return ITransformationLaunchConstants.FAMILY_SCENARIO_EVALUATION.equals(family);
	}

	/**
	 * Date.toString format, in the default time zone.
	 */
	private static String getDate() {
		return new Date().toString();
	}
}
