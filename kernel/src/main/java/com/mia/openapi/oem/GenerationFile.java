package com.mia.openapi.oem;

import java.io.File;

/**
 * A file produced by a generation, ordered by name.
 */
public interface GenerationFile extends Comparable<Object> {

	/** @return the name of the file */
	String getName();

	/** @return the file */
	File getFile();

	/** @return true if its generation failed */
	boolean hasError();

	/** @return true if it was not generated because a precondition failed */
	boolean isFailedPrecondition();

	/** @return what the generation did to the file */
	GenerationFileStatus getStatus();

	/** @return true if users may change the file by hand */
	boolean isManuallyModifiable();

	/** @return true if users changed the file by hand */
	boolean isManuallyModified();

	/** @return true if the file was generated several times */
	boolean isWarningMultipleGeneration();

	/** @return true if user code of the file was lost */
	boolean isWarningLostUserCode();

	/** @return true if user code of the file looks wrong */
	boolean isWarningSuspiciousUserCode();
}
