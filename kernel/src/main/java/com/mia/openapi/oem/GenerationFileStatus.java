package com.mia.openapi.oem;

/**
 * What a generation did to a file.
 */
public enum GenerationFileStatus {

	/** The file did not exist before. */
	NEW,

	/** The content of the file changed. */
	MODIFIED,

	/** Only the format (white space, line separators) of the file changed. */
	MODIFIED_FORMAT,

	/** The file was generated again with the same content. */
	UNMODIFIED
}
