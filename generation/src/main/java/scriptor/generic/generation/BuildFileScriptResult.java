package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationFileStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The result of a file template on an object: the file written, its portions (generated code and
 * user code), the user code lost, and the alerts.
 */
public class BuildFileScriptResult extends BuildResult implements FileResult, IFailedPreconditionAware {

	private final List<CodePortion> codePortions = new ArrayList<CodePortion>();

	private final List<String> missingCodePortions = new ArrayList<String>();

	private final List<Alert> alerts = new ArrayList<Alert>();

	private GenerationKind generationKind = GenerationKind.FILE;

	private String previousContent;

	private boolean failedPrecondition;

	/**
	 * Starts at 1 for the first generation, so the first repeat makes it 2.
	 */
	private int generatedTimes = 1;

	public BuildFileScriptResult(final String name, final EObject target) {
		super(name, target);
	}

	/**
	 * @return the file written.
	 */
	public File getSourceFile() {
		return getFile();
	}

	public List<CodePortion> getCodePortions() {
		return codePortions;
	}

	/**
	 * Adds a portion after the last one.
	 */
	public void addCodePortion(final CodePortion portion) {
		// Linked to the current last portion before it is added, so it never follows itself; the
		// first portion follows null.
		portion.follow(codePortions.isEmpty() ? null : codePortions.get(codePortions.size() - 1));
		codePortions.add(portion);
	}

	/**
	 * @return the begin tags of the user code of the previous file that the new one lost.
	 */
	public List<String> getMissingCodePortions() {
		return missingCodePortions;
	}

	public List<Alert> getAlerts() {
		return alerts;
	}

	public GenerationKind getGenerationKind() {
		return generationKind;
	}

	public void setGenerationKind(final GenerationKind generationKind) {
		this.generationKind = generationKind;
	}

	/**
	 * @param previousContent the file's content before it was written, <code>null</code> for a new
	 *        file.
	 */
	public void setPreviousContent(final String previousContent) {
		this.previousContent = previousContent;
	}

	/**
	 * @return how many times the same file was generated in the run.
	 */
	public int getAlertGeneratedSeveralTimes() {
		return generatedTimes;
	}

	/**
	 * Counts one more generation of the same file and alerts about it.
	 */
	public void generatedAgain() {
		generatedTimes++;
		// One alert per repeat: generating a file three times gives "x generated 2 times" and "x
		// generated 3 times".
		alerts.add(new Alert(getName() + " generated " + generatedTimes + " times")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isFailedPrecondition() {
		return failedPrecondition;
	}

	public void setFailedPrecondition(final boolean failedPrecondition) {
		this.failedPrecondition = failedPrecondition;
	}

	public GenerationFileStatus getFileStatus() {
		// A file with no previous content is new whatever was generated.
		if (previousContent == null) {
			return GenerationFileStatus.NEW;
		} else if (!isModified()) {
			return GenerationFileStatus.UNMODIFIED;
		}
		return isFormatModified() ? GenerationFileStatus.MODIFIED_FORMAT : GenerationFileStatus.MODIFIED;
	}

	public boolean isModified() {
		// With previous content and a null output, the file counts as modified.
		return previousContent == null || !previousContent.equals(getOutput());
	}

	/**
	 * @return whether only blanks changed.
	 */
	public boolean isFormatModified() {
		// All whitespace is stripped before comparing: "a b\n" against "a  b" gives "ab" twice, so
		// MODIFIED_FORMAT.
		return isModified() && previousContent != null && getOutput() != null
				&& previousContent.replaceAll("\\s+", "").equals(getOutput().replaceAll("\\s+", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public boolean hasWarning() {
		// A failed precondition alone raises no warning.
		return !missingCodePortions.isEmpty() || !alerts.isEmpty();
	}

	public boolean isManuallyModifiable() {
		for (CodePortion portion : codePortions) {
			if (portion.isManualCode()) {
				return true;
			}
		}
		return false;
	}

	public boolean isManuallyModified() {
		for (CodePortion portion : codePortions) {
			if (portion.isManualCode() && portion.isModified()) {
				return true;
			}
		}
		return false;
	}

	public boolean isSourceSameAsOutput() {
		// A new file never counts as the same as its output.
		return !isModified();
	}
}
