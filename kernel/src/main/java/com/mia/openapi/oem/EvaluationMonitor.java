package com.mia.openapi.oem;

import java.io.File;
import java.io.IOException;

import org.eclipse.emf.common.util.URI;

/**
 * Follows an evaluation (a generation, a transformation) and the files it writes.
 */
public interface EvaluationMonitor extends ProgressMonitor {

	/**
	 * @param name the sub-task (the evaluation of one step) that starts
	 * @param workCount the number of steps it will report, -1 if unknown
	 */
	void startSubTask(String name, int workCount);

	/** The current sub-task is over. */
	void endSubTask();

	/** @param file the file about to be written */
	void writingFile(File file);

	/** @param uri the model about to be written */
	void writingURI(URI uri);

	/**
	 * @param file the file written
	 * @param status what the writing did to it
	 */
	void writtenFile(File file, GenerationFileStatus status);

	/**
	 * @param uri the model written
	 * @param status what the writing did to it
	 */
	void writtenURI(URI uri, GenerationFileStatus status);

	/**
	 * @param file the file that could not be written
	 * @param error the reason
	 */
	void writingFailed(File file, IOException error);

	/** @param error the reason the evaluation failed */
	void evaluationFailed(Throwable error);
}
