package scriptor.generic.generation;

import java.io.File;

import scriptor.generic.common.GenerationResult;

/**
 * A file of the output directory that the generation did not write again.
 */
public class NotRegeneratedFile implements GenerationResult {

	private final File file;

	private final String name;

	/**
	 * @param name the file's path relative to the output directory.
	 */
	public NotRegeneratedFile(final File file, final String name) {
		this.file = file;
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always false: the file was left in place, not produced.
	 */
	public boolean hasError() {
		return false;
	}
}
