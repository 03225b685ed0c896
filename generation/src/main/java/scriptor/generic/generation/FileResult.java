package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationFileStatus;

import java.io.File;

import scriptor.generic.common.GenerationResult;

/**
 * A file written by a generation, compared with the file that was there before.
 */
public interface FileResult extends GenerationResult {

	File getFile();

	String getName();

	/**
	 * How the written file compares with the one that was there.
	 */
	GenerationFileStatus getFileStatus();

	/**
	 * Per file; a portion's warning is asked separately.
	 */
	boolean hasWarning();

	/**
	 * @return whether the file has user code regions.
	 */
	boolean isManuallyModifiable();

	/**
	 * @return whether user code of the file was kept.
	 */
	boolean isManuallyModified();

	/**
	 * @return whether the file written is the same as the file that was there.
	 */
	boolean isSourceSameAsOutput();
}
