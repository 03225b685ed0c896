package com.mia.core;

import com.mia.core.log.FileLogManager;

import java.io.File;

/**
 * The directories a tool of the engine works in. Everything the user's work leaves (the log files
 * first) goes under the user directory named on the command line ("mia.user.directory"), or under
 * the default one.
 */
public abstract class AbstractDirectories {

	/** The folder of the log files, in the user directory. */
	public static final String LOG_FOLDER = "log"; //$NON-NLS-1$

	private static final String ROOT_FOLDER = ".miastudio"; //$NON-NLS-1$

	private final File fUserDirectory;

	private final String fToolName;

	/**
	 * @param userDirectory
	 *            the user directory, null for the default one
	 * @param toolName
	 *            the name of the tool, which names its log folder
	 */
	protected AbstractDirectories(final File userDirectory, final String toolName) {
		// A null user directory is replaced here, so getUserData never returns null.
		fUserDirectory = userDirectory == null ? getDefaultUserData() : userDirectory;
		fToolName = toolName;
	}

	/**
	 * @return the user directory
	 */
	public File getUserData() {
		return fUserDirectory;
	}

	/**
	 * @return the folder of this tool's log files: "log/&lt;tool&gt;" in the user directory
	 */
	public File getLog() {
		return getLog(fUserDirectory, fToolName);
	}

	private static File getLog(final File userDirectory, final String toolName) {
		// The static form repeats the fallback because createLogFilesDescription calls it with no
		// instance.
		File userData = userDirectory == null ? getDefaultUserData() : userDirectory;
		// By default this is "~/.miastudio/userdata/log/<tool>".
		return new File(new File(userData, LOG_FOLDER), toolName);
	}

	/**
	 * Names the log files of a tool: out.log, err.log and evaluation.log in its log folder.
	 * 
	 * @param userDirectory
	 *            the user directory, null for the default one
	 * @param toolName
	 *            the name of the tool
	 * @return the log files
	 */
	protected static FileLogManager.LogFiles createLogFilesDescription(final File userDirectory, final String toolName) {
		File log = getLog(userDirectory, toolName);
		// The files are only named here. Nothing here creates the folder or the files.
		return new FileLogManager.LogFiles(new File(log, "out.log"), new File(log, "err.log"), //$NON-NLS-1$ //$NON-NLS-2$
				new File(log, "evaluation.log")); //$NON-NLS-1$
	}

	/**
	 * @return the default directory of the licence keys, "~/.miastudio/licences"
	 */
	public static File getDefaultLm() {
		return new File(getDefaultRoot(), "licences"); //$NON-NLS-1$
	}

	/**
	 * @return the default user directory, "~/.miastudio/userdata"
	 */
	public static File getDefaultUserData() {
		return new File(getDefaultRoot(), "userdata"); //$NON-NLS-1$
	}

	private static File getDefaultRoot() {
		// Nothing is cached, so each call reads "user.home" again.
		return new File(System.getProperty("user.home"), ROOT_FOLDER); //$NON-NLS-1$
	}
}
