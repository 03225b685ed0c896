package scriptor.generic.kernel.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.SystemLineSeparator;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.packages.BasicAction;

/**
 * Runs a file template on an object: the file name given by its filename property, under the
 * output directory, receives the template's text, with the user code of the file already there
 * kept.
 */
public class FileGenerator {

	private final TemplateEvaluator evaluator;

	private final File outputDirectory;

	private final Charset encoding;

	private final List<String> lostUserCode = new ArrayList<String>();

	private String fileName;

	private String previousContent;

	private String writtenContent;

	private boolean overwriteOnlyWhenModified;

	private SystemLineSeparator lineSeparator;

	public FileGenerator(final TemplateEvaluator evaluator, final File outputDirectory, final Charset encoding) {
		this.evaluator = evaluator;
		this.outputDirectory = outputDirectory;
		this.encoding = encoding;
	}

	/**
	 * @param overwriteOnlyWhenModified whether a file whose content would not change is left as it is.
	 */
	public void setOverwriteOnlyWhenModified(final boolean overwriteOnlyWhenModified) {
		this.overwriteOnlyWhenModified = overwriteOnlyWhenModified;
	}

	/**
	 * @param lineSeparator the separator every line written ends with, <code>null</code> to keep
	 *        those of the templates.
	 */
	public void setLineSeparator(final SystemLineSeparator lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public TemplateEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * @return the begin tags of user code that the last generated file lost.
	 */
	public List<String> getLostUserCode() {
		return lostUserCode;
	}

	/**
	 * @return the path, relative to the output directory, of the last file generated.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the content of the last file before it was written, <code>null</code> for a new file.
	 */
	public String getPreviousContent() {
		return previousContent;
	}

	/**
	 * @return the text of the last file written.
	 */
	public String getWrittenContent() {
		return writtenContent;
	}

	/**
	 * @return the file written, or <code>null</code> when the template's pre-condition is false.
	 */
	public File generate(final BasicAction fileTemplate, final EObject object) throws EvaluationException, IOException {
		// The file name is evaluated before the pre-condition, so even an object that will be
		// skipped must give a non-blank name.
		String fileName = evaluator.property(fileTemplate, ScriptProperty.FILENAME, object, new HashMap<String, Object>()).trim();
		if (fileName.length() == 0) {
			throw new EvaluationException("file template " + fileTemplate.getName() + " gives no file name for " //$NON-NLS-1$ //$NON-NLS-2$
					+ TemplateEvaluator.toText(object));
		}
		// These are reset before the pre-condition is checked. When null is returned,
		// previousContent and writtenContent still hold the earlier file's values.
		this.fileName = fileName;
		// The regions are cleared so that only this file's regions take part in the merge.
		evaluator.clearRegions();
		lostUserCode.clear();
		// Only the exact text "false", after trimming, skips the file. An empty result still
		// generates it.
		if ("false".equals(evaluator.property(fileTemplate, ScriptProperty.PRECONDITION, object, new HashMap<String, Object>()).trim())) { //$NON-NLS-1$
			return null;
		}
		String text = evaluator.evaluate(fileTemplate, object, new ArrayList<Object>());
		File file = new File(outputDirectory, fileName);
		// The existing file is read whole in the output encoding. It is null when the file does
		// not exist yet.
		String existing = file.isFile() ? new String(Files.readAllBytes(file.toPath()), encoding) : null;
		previousContent = existing;
		String written = UserCodeMerger.merge(text, existing, evaluator.getRegions(), lostUserCode);
		if (lineSeparator != null) {
			// This runs after the merge, so kept user code is normalized too. \r\n is matched
			// first so a CRLF pair becomes one separator, not two.
			written = written.replaceAll("\\r\\n|\\r|\\n", lineSeparator.getSeparator()); //$NON-NLS-1$
		}
		// The comparison uses the normalized text. A new file (existing null) is always written.
		if (!overwriteOnlyWhenModified || !written.equals(existing)) {
			// getAbsoluteFile gives a parent directory even when the file name has no directory
			// part.
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), written.getBytes(encoding));
		}
		writtenContent = written;
		// The post-write action runs even when the file was left unchanged on disk.
		evaluator.property(fileTemplate, ScriptProperty.POSTWRITEACTION, object, new HashMap<String, Object>());
		return file;
	}
}
