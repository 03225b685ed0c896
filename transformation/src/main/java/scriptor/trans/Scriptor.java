package scriptor.trans;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.mia.core.lm.LmUtil;
import com.mia.core.lm.ToolLmConnection;
import com.mia.core.lm.ToolLmConnectionListener;
import com.mia.core.log.FileLogManager;
import com.mia.core.log.LogManager;
import com.mia.resource.MiaResourceSet;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.IEvaluationManager;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.internal.EvaluationManager;

/**
 * The transformation engine: its environment, logs, licence and edition, the models it works on,
 * the projects it loaded and the evaluation of their scenarios.
 */
public class Scriptor {

	/** The name the engine asks its licence for. */
	public static final String TOOL_NAME = "MIA-Transformation"; //$NON-NLS-1$

	private final EnvironmentManager fEnvironmentManager;

	private final ScriptorDirectories fDirectories;

	private final ScriptorProperties fProperties = new ScriptorProperties();

	private final ToolLmConnection fConnection;

	private final ScriptorEdition fEdition;

	private final MiaResourceSet fResourceSet = new MiaResourceSet();

	private final ProjectManager fProjectManager;

	private final EvaluationManager fEvaluationManager;

	private LogManager fLogManager;

	private boolean fClosed;

	/**
	 * Creates the engine and asks the licence server for its licence; when it is refused, the engine
	 * still runs, with no right.
	 * 
	 * @param environmentManager
	 *            the environment
	 * @param logManager
	 *            the log manager, null for the headless one
	 * @param listener
	 *            hears the licence connection, may be null
	 * @param monitor
	 *            reports the start, may be null
	 */
	public Scriptor(final EnvironmentManager environmentManager, final LogManager logManager,
			final ToolLmConnectionListener listener, final IProgressMonitor monitor) {
		fEnvironmentManager = environmentManager;
		fLogManager = logManager;
		// With no command line, every value read from it below is null.
		CommandLine commandLine = environmentManager.getCommandLine();
		fDirectories = new ScriptorDirectories(commandLine == null ? null : commandLine.getUserDirectory());
		if (monitor != null) {
			// One unit of work, for the licence connection only.
			monitor.beginTask("Connecting to the licence server", 1); //$NON-NLS-1$
		}
		try {
			fConnection = LmUtil.connect(
					LmUtil.createLicenseManager(commandLine == null ? null : commandLine.getLmDirectory(),
							commandLine == null ? null : commandLine.getLmServerAddress(), listener),
					TOOL_NAME, commandLine == null ? null : commandLine.getProperty("mia.edition"), //$NON-NLS-1$
					commandLine == null ? null : commandLine.getProperty("mia.distribution")); //$NON-NLS-1$
		} finally {
			// The monitor is ended even when connecting throws; the exception then leaves the
			// constructor, and no engine is built.
			if (monitor != null) {
				monitor.done();
			}
		}
		// The edition needs the connection, so it is made after the connection.
		fEdition = new ScriptorEdition(fConnection);
		// The managers receive this before the constructor ends, so they are made last, once every
		// field above is set.
		fProjectManager = new ProjectManager(this);
		fEvaluationManager = new EvaluationManager(this);
	}

	public EnvironmentManager getEnvironmentManager() {
		return fEnvironmentManager;
	}

	public ScriptorDirectories getDirectories() {
		return fDirectories;
	}

	public ScriptorProperties getProperties() {
		return fProperties;
	}

	public ToolLmConnection getConnection() {
		return fConnection;
	}

	public ScriptorEdition getEdition() {
		return fEdition;
	}

	public MiaResourceSet getMiaResourceSet() {
		return fResourceSet;
	}

	public ProjectManager getProjectManager() {
		return fProjectManager;
	}

	public IEvaluationManager getEvaluationManager() {
		return fEvaluationManager;
	}

	/**
	 * @return the log manager; the headless one when none was given
	 */
	public synchronized LogManager getLogManager() {
		// Never returns null: a null given to setLogManager is replaced by the headless one on the
		// next read.
		installHeadlessLogManager();
		return fLogManager;
	}

	public synchronized void setLogManager(final LogManager logManager) {
		fLogManager = logManager;
	}

	/**
	 * Installs the log manager of a run with no workbench, the log files of the user directory,
	 * unless a log manager is already there.
	 */
	public synchronized void installHeadlessLogManager() {
		if (fLogManager == null) {
			// The log files live under the user data directory.
			fLogManager = new FileLogManager(ScriptorDirectories.createLogFilesDescription(fDirectories.getUserData()));
		}
	}

	/**
	 * Tells whether the engine can use an artefact: every metamodel it names must be known.
	 * 
	 * @param artefact
	 *            a transformation artefact
	 * @return OK, or an error naming the first unknown metamodel
	 * @throws CoreException
	 *             never thrown here; kept for the callers that handle it
	 */
	public IStatus canUseArtefact(final MSTransformationArtefact artefact) throws CoreException {
		// Stops at the first unknown metamodel; an artefact naming none is OK.
		for (String metamodel : artefact.getMetaModels()) {
			if (fEnvironmentManager.getMetamodel(metamodel) == null) {
				return new Status(IStatus.ERROR, MiaTransformationPlugin.PLUGIN_ID, MessageFormat.format(
						"The metamodel \"{0}\" used by \"{1}\" is not installed", metamodel, artefact.getName())); //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Gives the licence back and forgets the projects and models.
	 */
	public synchronized void close() {
		// Only the first call acts; later calls do nothing. Projects are dropped before models,
		// and the licence is given back last.
		if (!fClosed) {
			fClosed = true;
			fProjectManager.removeAllProjects();
			fResourceSet.removeAllModels();
			if (fConnection != null) {
				fConnection.close();
			}
		}
	}

	public boolean isClosed() {
		return fClosed;
	}
}
