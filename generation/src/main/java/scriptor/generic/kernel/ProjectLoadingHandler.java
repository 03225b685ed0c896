/*
 * Receives a project loading's callbacks in the order ProjectManager.loadProject makes them:
 * loadingStarted with the project name, then for each file loadingStarted, then loadingCompleted
 * or loadingInterrupted, then loadingFinished and isCanceled, and at the end resolutionStarted and
 * loadingFinished(). BasicHandler2 turns these into progress-monitor calls, and with a null
 * monitor it does nothing, which is what NULL_HANDLER relies on.
 */
package scriptor.generic.kernel;

import com.mia.core.util.AbortedException;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Told of the steps of a project's loading; decides what a file that cannot be loaded does.
 */
public interface ProjectLoadingHandler {

	/** Ignores everything. */
	ProjectLoadingHandler NULL_HANDLER = new BasicHandler2(null);

	/**
	 * artefactCount is the number of .pkg and .prf files found, and becomes the monitor's total
	 * work.
	 */
	void loadingStarted(String projectName, int artefactCount);

	void loadingFinished();

	/**
	 * Polled after each file; true makes loadProject throw AbortedException.
	 */
	boolean isCanceled();

	void loadingStarted(MSGenerationArtefact artefact);

	void loadingCompleted(MSGenerationArtefact artefact);

	void loadingFinished(MSGenerationArtefact artefact);

	/**
	 * @throws AbortedException to stop the loading.
	 */
	void loadingInterrupted(MSGenerationArtefact artefact, ProjectLoadingException error) throws AbortedException;

	void resolutionStarted(String projectName);

	/** A handler reporting to a progress monitor, going on after errors. */
	class BasicHandler2 implements ProjectLoadingHandler {
		private final IProgressMonitor monitor;

		public BasicHandler2(final IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		public void loadingStarted(final String projectName, final int artefactCount) {
			if (monitor != null) {
				monitor.beginTask("Loading " + projectName, artefactCount); //$NON-NLS-1$
			}
		}

		public void loadingFinished() {
			if (monitor != null) {
				monitor.done();
			}
		}

		public boolean isCanceled() {
			return monitor != null && monitor.isCanceled();
		}

		public void loadingStarted(final MSGenerationArtefact artefact) {
			if (monitor != null) {
				monitor.subTask(artefact.getPath());
			}
		}

		public void loadingCompleted(final MSGenerationArtefact artefact) {
		}

		public void loadingFinished(final MSGenerationArtefact artefact) {
			if (monitor != null) {
				// One unit per file, so the monitor reaches the total given to beginTask.
				monitor.worked(1);
			}
		}

		/**
		 * Not rethrowing lets the loading go on without the unreadable file.
		 */
		public void loadingInterrupted(final MSGenerationArtefact artefact, final ProjectLoadingException error) {
		}

		public void resolutionStarted(final String projectName) {
		}
	}
}
