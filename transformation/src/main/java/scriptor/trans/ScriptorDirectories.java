package scriptor.trans;

import java.io.File;

import com.mia.core.AbstractDirectories;
import com.mia.core.log.FileLogManager;

/**
 * The directories of the transformation engine: its log files go to "log/transformation" in the
 * user directory.
 */
public class ScriptorDirectories extends AbstractDirectories {

	/** The name of the tool, which names its log folder. */
	public static final String TOOL_NAME = "transformation"; //$NON-NLS-1$

	/**
	 * @param userDirectory
	 *            the user directory, null for the default one
	 */
	public ScriptorDirectories(final File userDirectory) {
		// The tool name is what places the logs under "log/transformation"; the static method
		// below passes the same name so both agree on the folder.
		super(userDirectory, TOOL_NAME);
	}

	/**
	 * @param userDirectory
	 *            the user directory, null for the default one
	 * @return the log files of the engine in that user directory
	 */
	public static FileLogManager.LogFiles createLogFilesDescription(final File userDirectory) {
		// Lets log files be described before any instance exists, under the same tool name as the
		// constructor.
		return createLogFilesDescription(userDirectory, TOOL_NAME);
	}

	/**
	 * @return the directory the engine runs from: the current directory of the process
	 */
	public File getScriptorDirectory() {
		// Reads the process's working directory at each call, so the user directory given to the
		// constructor plays no part here.
		return new File(System.getProperty("user.dir")).getAbsoluteFile(); //$NON-NLS-1$
	}
}
