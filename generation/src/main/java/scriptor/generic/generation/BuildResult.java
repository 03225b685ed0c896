package scriptor.generic.generation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * What one call of a file template on one object produced: the file, the text written, or the
 * error that stopped it.
 */
public abstract class BuildResult implements FileResult {

	private final String name;

	private final EObject target;

	/**
	 * Null until setFile is called; getContent then returns the output as is.
	 */
	private File file;

	private String output;

	/**
	 * Null while the template succeeded; hasError tests only this field.
	 */
	private Throwable error;

	private MOFAction action;

	/**
	 * Set by GenerationManager.generate after the run, so it is null while the template runs.
	 */
	private GenerationManager manager;

	/**
	 * @param name the name of the result (the file's path relative to the output directory).
	 * @param target the object the template ran on.
	 */
	public BuildResult(final String name, final EObject target) {
		this.name = name;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public EObject getTarget() {
		return target;
	}

	public File getFile() {
		return file;
	}

	public void setFile(final File file) {
		this.file = file;
	}

	/**
	 * @return the text produced.
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @return the text of the file written: the text produced, else what the file holds.
	 * @throws IOException when the file has to be read and cannot be.
	 */
	public String getContent() throws IOException {
		// Text produced wins; the file is read only when there is none and a file is set, else
		// null. The file is read with the platform charset, the one generate passes to the run.
		return output != null || file == null ? output : new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	public void setOutput(final String output) {
		this.output = output;
	}

	/**
	 * @return the file template that produced the result.
	 */
	public MOFAction getAction() {
		return action;
	}

	public void setAction(final MOFAction action) {
		this.action = action;
	}

	/**
	 * @return the generation that produced the result.
	 */
	public GenerationManager getManager() {
		return manager;
	}

	public void setManager(final GenerationManager manager) {
		this.manager = manager;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(final Throwable error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}
}
