package scriptor.trans.rules;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

import org.eclipse.core.runtime.IProgressMonitor;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * Hears the loading of a project, unit by unit. A handler stops the loading by throwing
 * {@link AbortedException} from {@link #loadingInterrupted}.
 */
public interface ProjectLoadingHandler {

	/** A handler that ignores everything, errors included. */
	ProjectLoadingHandler NULL_HANDLER = new BasicHandler(null, Console.NULL_CONSOLE, Console.NULL_CONSOLE, false);

	JFrame getFrame();

	Console getConsole();

	void setConsole(Console console);

	void loadingStarted(String projectName, int elementCount);

	void loadingStarted(MSArtefact element);

	void loadingFinished(MSArtefact element);

	void loadingCompleted(MSArtefact element);

	/**
	 * Returning normally lets the loading go on with the next unit. Throwing AbortedException
	 * stops it, and no project is registered.
	 */
	void loadingInterrupted(MSArtefact element, InvocationTargetException error) throws AbortedException;

	void loadingFinished();

	/**
	 * Reports the loading on consoles: the steps on the output console, the errors on the error one;
	 * an error stops the loading when asked.
	 */
	class BasicHandler implements ProjectLoadingHandler {
		private final JFrame fFrame;

		/**
		 * Not final: setConsole may replace it. Unlike the constructor, setConsole takes the
		 * console as given.
		 */
		private Console fConsole;

		private final Console fErrConsole;

		private final boolean fAbortOnError;

		public BasicHandler(final JFrame frame, final Console console, final Console errConsole, final boolean abortOnError) {
			fFrame = frame;
			fConsole = console == null ? Console.NULL_CONSOLE : console;
			fErrConsole = errConsole == null ? Console.NULL_CONSOLE : errConsole;
			fAbortOnError = abortOnError;
		}

		public JFrame getFrame() {
			return fFrame;
		}

		public Console getConsole() {
			return fConsole;
		}

		public void setConsole(final Console console) {
			fConsole = console;
		}

		public void loadingStarted(final String projectName, final int elementCount) {
			fConsole.submitRequest("Loading " + projectName + " (" + elementCount + " units)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		public void loadingStarted(final MSArtefact element) {
			fConsole.submitRequest("Loading " + element.getName()); //$NON-NLS-1$
		}

		public void loadingFinished(final MSArtefact element) {
		}

		public void loadingCompleted(final MSArtefact element) {
		}

		public void loadingInterrupted(final MSArtefact element, final InvocationTargetException error) throws AbortedException {
			// The message is the one the manager built for the unit that could not be read.
			fErrConsole.submitRequest(error.getMessage());
			if (fAbortOnError) {
				throw new AbortedException();
			}
		}

		public void loadingFinished() {
		}
	}

	/**
	 * Reports the loading on a progress monitor; errors are left to the units' last errors.
	 */
	class BasicHandler2 extends BasicHandler {
		private final IProgressMonitor fMonitor;

		public BasicHandler2(final IProgressMonitor monitor) {
			// No frame, no consoles and no abort: this handler's only output is the monitor.
			super(null, Console.NULL_CONSOLE, Console.NULL_CONSOLE, false);
			fMonitor = monitor;
		}

		@Override
		public void loadingStarted(final String projectName, final int elementCount) {
			if (fMonitor != null) {
				// One unit of work per element, matched by worked(1) in loadingFinished(element).
				fMonitor.beginTask("Loading " + projectName, elementCount); //$NON-NLS-1$
			}
		}

		@Override
		public void loadingStarted(final MSArtefact element) {
			if (fMonitor != null) {
				fMonitor.subTask("Loading " + element.getName()); //$NON-NLS-1$
				// Cancelling is checked before each unit is read. The exception is unchecked,
				// since this method does not declare it, and it ends the whole load.
				if (fMonitor.isCanceled()) {
					throw new AbortedException();
				}
			}
		}

		@Override
		public void loadingFinished(final MSArtefact element) {
			if (fMonitor != null) {
				// Counted whether or not the unit could be read.
				fMonitor.worked(1);
			}
		}

		@Override
		public void loadingFinished() {
			if (fMonitor != null) {
				fMonitor.done();
			}
		}
	}
}
