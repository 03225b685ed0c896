package scriptor.generic;

import java.io.File;

import com.mia.core.AbstractDirectories;
import com.mia.core.log.FileLogManager;

/**
 * The directories of the generation engine: its log files go to "log/generation" in the user
 * directory, its properties to "generation.properties" there.
 */
public class ScriptorDirectories extends AbstractDirectories {

	/** The name of the tool, which names its log folder. */
	public static final String TOOL_NAME = "generation"; //$NON-NLS-1$

	/**
	 * @param userDirectory the user directory, null for the default one.
	 */
	public ScriptorDirectories(final File userDirectory) {
		// TOOL_NAME names the log folder and the properties file, so changing it moves both away
		// from existing files.
		super(userDirectory, TOOL_NAME);
	}

	/**
	 * @param userDirectory the user directory, null for the default one.
	 * @return the log files of the engine in that user directory.
	 */
	public static FileLogManager.LogFiles createLogFilesDescription(final File userDirectory) {
		return createLogFilesDescription(userDirectory, TOOL_NAME);
	}

	/**
	 * @return the file of the engine's properties.
	 */
	public File getPropertiesFile() {
		// Named after the tool, which gives "generation.properties" under the user data directory.
		return new File(getUserData(), TOOL_NAME + ".properties"); //$NON-NLS-1$
	}
}
