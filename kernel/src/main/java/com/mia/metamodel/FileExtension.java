package com.mia.metamodel;

/**
 * A file extension read or written by a model format, with the description shown in file dialogs.
 */
public class FileExtension {

	private final String extension;

	private final String description;

	/**
	 * @param extension the extension, without the dot
	 * @param description the text shown in file dialogs
	 */
	public FileExtension(final String extension, final String description) {
		// Both values are stored as given: neither is checked for null, and a leading dot is not
		// stripped.
		this.extension = extension;
		this.description = description;
	}

	/**
	 * @return the extension, without the dot
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @return the text shown in file dialogs
	 */
	public String getDescription() {
		return description;
	}
}
