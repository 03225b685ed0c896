package scriptor.generic.generation;

import java.io.File;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * Told of the failures of a generation; can abort it.
 */
public interface GenerationErrorHandler {

	/** Never aborts and ignores the failures. */
	GenerationErrorHandler NULL_HANDLER = new GenerationErrorHandler() {
		// With this handler a generation always runs to its end.
		public boolean isGenerationAborted() {
			return false;
		}

		// Failures, interruptions and cancellations are all dropped without a trace.
		public void generationFailed(final MOFAction action, final EObject object, final File file, final Throwable error) {
		}

		public void generationInterrupted(final MOFAction action, final EObject object, final File file, final Exception error) {
		}

		public void generationCanceled(final MOFAction action, final EObject object, final File file) {
		}
	};

	/**
	 * @return whether the generation must stop before the next file.
	 */
	boolean isGenerationAborted();

	/**
	 * A file template failed on an object; the generation goes on with the next file.
	 */
	void generationFailed(MOFAction action, EObject object, File file, Throwable error);

	/**
	 * The generation stopped on an error that is not the template's.
	 */
	void generationInterrupted(MOFAction action, EObject object, File file, Exception error);

	/**
	 * The generation was aborted.
	 */
	void generationCanceled(MOFAction action, EObject object, File file);
}
