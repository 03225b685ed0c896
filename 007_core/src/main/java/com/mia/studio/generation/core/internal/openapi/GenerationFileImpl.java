package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.GenerationFile;
import com.mia.openapi.oem.GenerationFileStatus;

import java.io.File;

import scriptor.generic.generation.BuildFileScriptResult;

/**
 * This implementation allows to obtain information associated to a generated file.
 */
public class GenerationFileImpl implements GenerationFile {

	/** The name. */
	private final String name;

	/** The file. */
	private final File file;

	/** The f has error. */
	private final boolean fHasError;

	/** The f is failed precondition. */
	private final boolean fIsFailedPrecondition;

	/** The status. */
	private final GenerationFileStatus status;

	/** The f is manually modifiable. */
	private final boolean fIsManuallyModifiable;

	/** The f is manually modified. */
	private final boolean fIsManuallyModified;

	/** The f is warning multiple generation. */
	private final boolean fIsWarningMultipleGeneration;

	/** The f is warning lost user code. */
	private boolean fIsWarningLostUserCode;

	/** The f is warning suspicious user code. */
	private final boolean fIsWarningSuspiciousUserCode;

	/**
	 * Class constructor.
	 * 
	 * @param result
	 *            the result
	 */
	public GenerationFileImpl(final BuildFileScriptResult result) {
		super();

		this.name = result.getName();
		this.file = result.getFile();
		this.fHasError = result.hasError();
		this.fIsFailedPrecondition = result.isFailedPrecondition();
		this.status = result.getFileStatus();
		this.fIsManuallyModifiable = result.isManuallyModifiable();
		this.fIsManuallyModified = result.isManuallyModified();
		// A user-code loss is flagged whenever any code portion is missing, whatever the other
		// warnings are.
		this.fIsWarningLostUserCode = !result.getMissingCodePortions().isEmpty();
		// The generation count must be above one. For example, a file generated twice gives true
		// and a file generated once gives false.
		this.fIsWarningMultipleGeneration = (result.getAlertGeneratedSeveralTimes() > 1);
		// Suspicious user code is a leftover case: there is a warning, but no missing portions and
		// exactly one generation. Because of that it never overlaps the two flags above.
		this.fIsWarningSuspiciousUserCode = (result.hasWarning() && result.getMissingCodePortions().isEmpty() && result
				.getAlertGeneratedSeveralTimes() == 1);
	}

	/**
	 * Get the generated file name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the generated file.
	 * 
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Checks for error.
	 * 
	 * @return true, if successful
	 */
	public boolean hasError() {
		return fHasError;
	}

	/**
	 * Checks if is failed precondition.
	 * 
	 * @return true, if is failed precondition
	 */
	public boolean isFailedPrecondition() {
		return fIsFailedPrecondition;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public GenerationFileStatus getStatus() {
		return status;
	}

	/**
	 * Checks if is manually modifiable.
	 * 
	 * @return true, if is manually modifiable
	 */
	public boolean isManuallyModifiable() {
		return fIsManuallyModifiable;
	}

	/**
	 * Checks if is manually modified.
	 * 
	 * @return true, if is manually modified
	 */
	public boolean isManuallyModified() {
		return fIsManuallyModified;
	}

	/**
	 * Checks if is warning multiple generation.
	 * 
	 * @return true, if is warning multiple generation
	 */
	public boolean isWarningMultipleGeneration() {
		return fIsWarningMultipleGeneration;
	}

	/**
	 * Checks if is warning lost user code.
	 * 
	 * @return true, if is warning lost user code
	 */
	public boolean isWarningLostUserCode() {
		return fIsWarningLostUserCode;
	}

	/**
	 * Checks if is warning suspicious user code.
	 * 
	 * @return true, if is warning suspicious user code
	 */
	public boolean isWarningSuspiciousUserCode() {
		return fIsWarningSuspiciousUserCode;
	}

	/**
	 * Compare to.
	 * 
	 * @param generationFile
	 *            the generation file
	 * @return the int
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(final Object generationFile) {
		// The comparison uses toString without regard to case, so it sorts by path, or by name
		// when there is no file. A null argument makes this throw NullPointerException.
		return toString().compareToIgnoreCase(generationFile.toString());
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = null;

		// A result without a file falls back to its name, which may also be null.
		if (file == null) {
			result = name;
		} else {
			result = file.toString();
		}

		return result;
	}

}
