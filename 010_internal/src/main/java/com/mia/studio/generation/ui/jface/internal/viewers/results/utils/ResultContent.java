package com.mia.studio.generation.ui.jface.internal.viewers.results.utils;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.GeneratedCode;
import scriptor.generic.generation.UserCode;

/**
 * Container for results
 */
public class ResultContent {

	/**
	 * The kind of treatment to be shown
	 */
	public enum Kind {
		/** generation results */
		Results,
		/** Not regenerated */
		NotregenartedFiles
	}

	/** the results concerned with this treatment */
	private List<GenerationResult> results = new ArrayList<GenerationResult>();

	/** the kind of this treatment */
	private Kind kind;

	/**
	 * Kept as a string and may be null when no directory could be resolved.
	 */
	private String generationDirectory;

	/**
	 * Creates a new result container for the given criteria.
	 * @param kind the {@link Kind}.
	 * @param generationDirectory the generation directory.
	 */
	public ResultContent(Kind kind, String generationDirectory) {
		this.kind = kind;
		this.generationDirectory = generationDirectory;
	}

	/**
	 * Adds a result.
	 * @param result the result to add.
	 */
	public void addResult(GenerationResult result) {
		this.results.add(result);
	}

	/**
	 * Clears the internal results list.
	 */
	public void initialize() {
		this.results.clear();
	}

	/**
	 * Helpers method. Returns the start index of the user code with which the given code portion starts.
	 * @param codePortion the code portion to start with.
	 * @return the start index.
	 */
	public static int getCodePortionStartIndex(final CodePortion codePortion) {
		// Portions with no previous portion start at offset 0, the beginning of the file.
		int startIndex = 0;

		String fileText = null;
		String startTag = null;
		try {
			fileText = codePortion.getBuildResult().getContent();
			// if there is no previous portion, it's the file start.
			if (codePortion.getPreviousPortion() != null) {
				if (codePortion.isManualCode()) {
					startTag = ((UserCode) codePortion).getStartTag();
					// Manual code begins right after its start tag. If the tag is absent, indexOf
					// gives -1 and the index becomes the tag length minus 1.
					startIndex = fileText.indexOf(startTag) + startTag.length();
				} else {
					// Generated code begins at the previous portion's end tag, searched from that
					// portion's start tag so an earlier identical tag is skipped.
					startTag = ((GeneratedCode) codePortion).getPreviousPortion().getStartTag();
					// the start index is the end tag of the previous portion.
					startIndex = fileText.indexOf(((GeneratedCode) codePortion).getPreviousEndTag(),
							fileText.indexOf(startTag));
				}
			}
		} catch (IOException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}

		// Stays 0 when the content cannot be read.
		return startIndex;
	}

	/**
	 * Helpers method. Returns the end index of the user code with which the given code portion ends.
	 * @param codePortion the code portion to check.
	 * @return the end index.
	 */
	public static int getCodePortionEndIndex(final CodePortion codePortion) {
		int endIndex = 0;
		try {
			String fileText = codePortion.getBuildResult().getContent();
			// default case is until the end of file.
			endIndex = fileText.length();
			// if there is an next portion, then take the start index until this one.
			if (codePortion.getNextPortion() != null) {
				// Ends exactly where the next portion starts, so consecutive portions cover the
				// text without gaps or overlap.
				endIndex = getCodePortionStartIndex(codePortion.getNextPortion());
			}
		} catch (IOException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		return endIndex;
	}

	/**
	 * Returns the complete content of the code portion.
	 * @param codePortion the portion to calculate.
	 * @return the complet emanual code block.
	 */
	public static String getCodePortionContent(final CodePortion codePortion) {

		String content = null;
		try {
			String fileText = codePortion.getBuildResult().getContent();
			// The content is read three times, once here and once in each index helper. An index
			// of -1 or an end before the start makes substring throw.
			content = fileText.substring(getCodePortionStartIndex(codePortion), getCodePortionEndIndex(codePortion));
		} catch (IOException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		return content;
	}

	/**
	 * @return the results
	 */
	public List<GenerationResult> getResults() {
		return this.results;
	}

	/**
	 * @param results the results to set
	 */
	public void setResults(List<GenerationResult> results) {
		this.results = results;
	}

	/**
	 * @return the kind
	 */
	public Kind getKind() {
		return this.kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(Kind kind) {
		this.kind = kind;
	}

	/**
	 * @return the label of this result
	 */
	public String getLabel() {
		String label = null;
		if (this.getKind() == Kind.Results) {
			if (this.results != null) {
				// Only the Results kind shows a count; for example three results give the label
				// followed by " (3)".
				label = Messages.ResultContent_0 + " (" + this.results.size() + ")"; //$NON-NLS-2$
			} else {
				label = Messages.ResultContent_0;
			}
		} else {
			label = Messages.ResultContent_1;
		}
		return label;
	}

	/**
	 * @return the generationDirectory
	 */
	public String getGenerationDirectory() {
		return this.generationDirectory;
	}

	/**
	 * @param generationDirectory the generationDirectory to set
	 */
	public void setGenerationDirectory(String generationDirectory) {
		this.generationDirectory = generationDirectory;
	}

}
