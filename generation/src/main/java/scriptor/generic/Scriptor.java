package scriptor.generic;

import com.mia.core.lm.LmUtil;
import com.mia.core.lm.MiaConfiguration;
import com.mia.core.lm.ToolLmConnection;
import com.mia.core.lm.ToolLmConnectionListener;
import com.mia.core.log.FileLogManager;
import com.mia.core.log.LogManager;
import com.mia.gen.modules.Module;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.openapi.oem.GenerationFileWriter;
import com.mia.resource.MiaResourceSet;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.kernel.GlobalContext;
import scriptor.generic.kernel.ProjectManager;

/**
 * The generation engine: its command line, directories, properties, logs, licence and edition,
 * the metamodels and models it works on, the generation projects it loaded and the context its
 * generations share.
 */
public class Scriptor {

	/** The name the engine asks its licence for. */
	public static final String TOOL_NAME = "MIA-Generation"; //$NON-NLS-1$

	/** Writes the generated files as they are, in UTF-8. */
	private static final GenerationFileWriter DEFAULT_FILE_WRITER = new GenerationFileWriter() {
		public void write(final File file, final String content) throws IOException {
			// The path is made absolute so a relative name still has its parent directories
			// created.
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			// An existing file is overwritten, not appended to.
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
	};

	private final CommandLine commandLine;

	private final ScriptorDirectories directories;

	private final ScriptorProperties properties;

	private final ToolLmConnection connection;

	private final ScriptorEdition edition;

	private final MetamodelRepository metamodelRepository = RepositoryFactory.INSTANCE.createMetamodelRepository();

	private final MiaResourceSet resourceSet = new MiaResourceSet();

	private final ProjectManager projectManager;

	private final GlobalContext globalContext = new GlobalContext();

	private final MetricsReportManager metricsReportManager = new MetricsReportManager();

	private final DefaultResourceReaderFactory readerFactory = new DefaultResourceReaderFactory();

	private final ResourceWriterFactory writerFactory = new DefaultResourceWriterFactory();

	private GenerationFileWriter generationFileWriter = DEFAULT_FILE_WRITER;

	private LogManager logManager;

	private boolean headlessLogManager;

	private List<MiaConfiguration> displayableConfigurations;

	private boolean closed;

	/**
	 * Creates the engine and asks the licence server for its licence; when it is refused, the engine
	 * still runs, with no right.
	 * @param commandLine the options ("mia.user.directory", "mia.lm.directory", "mia.lm.serverAddress",
	 *        "mia.edition", "mia.distribution").
	 * @param logManager the log manager, null for the headless one.
	 * @param listener hears the licence connection, may be null.
	 * @param monitor reports the start, may be null.
	 */
	public Scriptor(final CommandLine commandLine, final LogManager logManager, final ToolLmConnectionListener listener,
			final IProgressMonitor monitor) {
		this.commandLine = commandLine;
		this.logManager = logManager;
		// The properties file and the user data paths come from the directories, so those are
		// built first.
		directories = new ScriptorDirectories(commandLine.getUserDirectory());
		properties = new ScriptorProperties(directories.getPropertiesFile(), directories.getUserData());
		if (monitor != null) {
			monitor.beginTask("Connecting to the licence server", 1); //$NON-NLS-1$
		}
		// The monitor is closed even if connecting throws; in that case the constructor throws too
		// and no engine exists.
		try {
			connection = LmUtil.connect(
					LmUtil.createLicenseManager(commandLine.getLmDirectory(), commandLine.getLmServerAddress(), listener),
					TOOL_NAME, commandLine.getProperty("mia.edition"), commandLine.getProperty("mia.distribution")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
		// The edition is read from the connection, so it is created after the connection.
		edition = new ScriptorEdition(connection);
		// Field initializers have already run, so the repository and the other fields exist here.
		// projectManager itself is still null until this call returns.
		projectManager = new ProjectManager(metamodelRepository, this);
	}

	/**
	 * @return whether a module of the engine is switched on in its properties.
	 */
	public boolean useModule(final Module module) {
		return properties.getUseModule(module);
	}

	public CommandLine getCommandLine() {
		return commandLine;
	}

	public ScriptorDirectories getDirectories() {
		return directories;
	}

	public ScriptorProperties getProperties() {
		return properties;
	}

	public ToolLmConnection getConnection() {
		return connection;
	}

	public ScriptorEdition getEdition() {
		return edition;
	}

	public MetamodelRepository getMetaModelRepository() {
		return metamodelRepository;
	}

	public MiaResourceSet getMiaResourceSet() {
		return resourceSet;
	}

	public ProjectManager getProjectManager() {
		return projectManager;
	}

	public GlobalContext getGlobalContext() {
		return globalContext;
	}

	public MetricsReportManager getMetricsReportManager() {
		return metricsReportManager;
	}

	public DefaultResourceReaderFactory getResourceReaderFactory() {
		return readerFactory;
	}

	public ResourceWriterFactory getResourceWriterFactory() {
		return writerFactory;
	}

	public GenerationFileWriter getGenerationFileWriter() {
		return generationFileWriter;
	}

	/**
	 * @param writer the writer of the generated files, null for the default one.
	 */
	public void setGenerationFileWriter(final GenerationFileWriter writer) {
		// The writer is never null: null restores the default writer.
		generationFileWriter = writer == null ? DEFAULT_FILE_WRITER : writer;
	}

	/**
	 * @return the log manager; the headless one when none was given
	 */
	public synchronized LogManager getLogManager() {
		// This never returns null: when no log manager is set, the headless one is installed
		// first.
		installHeadlessLogManager();
		return logManager;
	}

	public synchronized void setLogManager(final LogManager logManager) {
		this.logManager = logManager;
		// A manager set here is never removed by uninstallHeadlessLogManager. Setting null lets
		// the next getLogManager install the headless one again.
		headlessLogManager = false;
	}

	/**
	 * Installs the log manager of a run with no workbench, the log files of the user directory,
	 * unless a log manager is already there.
	 */
	public synchronized void installHeadlessLogManager() {
		if (logManager == null) {
			logManager = new FileLogManager(ScriptorDirectories.createLogFilesDescription(directories.getUserData()));
			headlessLogManager = true;
		}
	}

	/**
	 * Removes the log manager {@link #installHeadlessLogManager()} installed, if it is still there.
	 */
	public synchronized void uninstallHeadlessLogManager() {
		// Only the manager installed by installHeadlessLogManager is removed; one given by the
		// caller stays.
		if (headlessLogManager) {
			logManager = null;
			headlessLogManager = false;
		}
	}

	/**
	 * @return the configurations a licence manager offers, asked once until
	 *         {@link #resetDisplayableConfigurations()}.
	 */
	public synchronized List<MiaConfiguration> getDisplayableConfigurations(final ILmManager manager) {
		if (displayableConfigurations == null) {
			// Only the first call asks the licence manager. Later calls return this same list
			// whatever manager they pass, until the reset.
			displayableConfigurations = new ArrayList<MiaConfiguration>(LmUtil.getAvailableConfigurations(manager));
		}
		return displayableConfigurations;
	}

	public synchronized void resetDisplayableConfigurations() {
		displayableConfigurations = null;
	}

	/**
	 * Tells whether the engine can use a package: its metamodel must be known.
	 * @return OK, or an error naming the unknown metamodel.
	 */
	public IStatus canUseArtefact(final MSPackage artefact) {
		if (metamodelRepository.getMetamodel(artefact.getMetamodelName()) == null) {
			return new Status(IStatus.ERROR, MiaGenerationPlugin.PLUGIN_ID, MessageFormat.format(
					"The metamodel \"{0}\" used by \"{1}\" is not installed", artefact.getMetamodelName(), //$NON-NLS-1$
					artefact.getName()));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Gives the licence back and forgets the models.
	 */
	public synchronized void close() {
		// A second close does nothing. The getters still answer after close.
		if (!closed) {
			closed = true;
			resourceSet.removeAllModels();
			connection.close();
		}
	}
}
