package com.mia.core.log;

import com.mia.core.console.Console;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A log manager that appends to three log files: output, errors and evaluation traces. A file and
 * its folder are created at the first write.
 */
public class FileLogManager extends AbstractLogManager {

	/**
	 * The three log files of a manager.
	 */
	public static final class LogFiles {

		private final File fOut;

		private final File fErr;

		private final File fEvaluation;

		/**
		 * @param out
		 *            the file of the output messages
		 * @param err
		 *            the file of the errors
		 * @param evaluation
		 *            the file of the evaluation traces
		 */
		public LogFiles(final File out, final File err, final File evaluation) {
			fOut = out;
			fErr = err;
			fEvaluation = evaluation;
		}

		public File getOutFile() {
			return fOut;
		}

		public File getErrFile() {
			return fErr;
		}

		public File getEvaluationFile() {
			return fEvaluation;
		}
	}

	/**
	 * A log file, opened at the first write.
	 */
	private final class LogFile {
		private final File fFile;

		private OutputStream fStream;

		private boolean fFailed;

		LogFile(final File file) {
			fFile = file;
		}

		synchronized OutputStream getStream() {
			// Once opening fails, later writes get null without retrying.
			if (fStream == null && !fFailed) {
				try {
					// getAbsoluteFile gives a bare file name a parent. If mkdirs fails, the
					// FileOutputStream below throws and the file is marked failed.
					fFile.getAbsoluteFile().getParentFile().mkdirs();
					// Append mode keeps earlier logs.
					fStream = new FileOutputStream(fFile, true);
				} catch (IOException ex) {
					// The file cannot be written: its messages are dropped.
					fFailed = true;
				}
			}
			return fStream;
		}

		synchronized void close() {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException ex) {
					// already unusable
				}
				// After a close, the next write reopens the file in append mode.
				fStream = null;
			}
		}

		Console createConsole() {
			return new StreamConsole(this::getStream, () -> {
				// fClosable is read when the console is closed, not when it is created.
				if (fClosable) {
					close();
				}
			});
		}
	}

	private final LogFile fOut;

	private final LogFile fErr;

	private final LogFile fEvaluation;

	/**
	 * Volatile so setClosable from one thread is seen by a close on another.
	 */
	private volatile boolean fClosable = true;

	/**
	 * @param files
	 *            the log files
	 */
	public FileLogManager(final LogFiles files) {
		fOut = new LogFile(files.getOutFile());
		fErr = new LogFile(files.getErrFile());
		fEvaluation = new LogFile(files.getEvaluationFile());
	}

	/**
	 * Sets whether closing one of its consoles closes its file. When a manager is shared, its
	 * users may close the consoles they got without closing the files; {@link #closeAll()} still
	 * closes them.
	 * 
	 * @param closable
	 *            whether a console's close closes its file
	 */
	public void setClosable(final boolean closable) {
		fClosable = closable;
	}

	@Override
	protected Console createDefaultOutConsole() {
		return fOut.createConsole();
	}

	@Override
	protected Console createDefaultErrConsole() {
		return fErr.createConsole();
	}

	@Override
	protected Console createDefaultEvaluationConsole() {
		return fEvaluation.createConsole();
	}

	@Override
	public void closeAll() {
		// The consoles close first, closing files only when closable; the files are then closed
		// whatever fClosable says.
		super.closeAll();
		fOut.close();
		fErr.close();
		fEvaluation.close();
	}
}
