package com.mia.openapi.oem;

import java.io.File;
import java.io.IOException;

/**
 * Writes the files a generation produces; an integrator may replace it to write elsewhere.
 */
public interface GenerationFileWriter {

	/**
	 * @param file the file to write
	 * @param content its generated content
	 * @throws IOException if the file cannot be written
	 */
	void write(File file, String content) throws IOException;
}
