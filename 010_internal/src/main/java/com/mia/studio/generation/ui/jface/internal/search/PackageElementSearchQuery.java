/*
 * Search query for package elements that holds criteria set through bean-style setters. These
 * cover the name, text content options, single evaluation and the element kinds to search. run
 * hands the query to a PackageElementSearchOperation job and blocks until that job ends.
 * getSearchResult creates a result the first time it is called and returns the same one
 * afterwards. getLabel builds its description from the name, text and single-evaluation criteria.
 * The query reports that it can be neither rerun nor run in the background.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.search.operation.PackageElementSearchOperation;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.search.ui.ISearchQuery;

public class PackageElementSearchQuery implements ISearchQuery {

	/**
	 * Created on the first getSearchResult call and kept for the lifetime of the query.
	 */
	private PackageElementSearchResult fResult;
	private final IPackageElementSearchScope fScope;

	private String fName;
	private boolean fNameMatchCase;

	private String fTextContent;
	private boolean fTextContentMatchCase;
	private boolean fTextContentWholeWord;
	private boolean fTextContentInSource;
	private boolean fTextContentInDocumentation;
	private boolean fTextContentRegularExpression;

	private boolean fSingleEvaluation;

	private boolean fSearchScenarios;
	private boolean fSearchFileTemplates;
	private boolean fSearchTextTemplates;
	private boolean fSearchMacros;
	private boolean fSearchServices;

	public PackageElementSearchQuery(IPackageElementSearchScope aScope) {
		fScope = aScope;
	}

	/**
	 * The calling thread waits for the job, so the query finishes only when the operation does;
	 * the progress monitor is passed to the operation.
	 */
	@Override
	public IStatus run(IProgressMonitor monitor)
			throws OperationCanceledException {
		PackageElementSearchOperation operation = new PackageElementSearchOperation(
				this);
		operation.setMonitor(monitor);
		operation.schedule();
		try {
			operation.join();
		} catch (InterruptedException ex) {
			MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
		}
		return operation.getResult();
	}

	public IPackageElementSearchScope getScope() {
		return fScope;
	}

	/**
	 * Example: name "gen", text "foo" in both source and documentation, and single evaluation set
	 * give: Elements named gen,with "foo" in source or in documentation,with Single Evaluation
	 * enabled. The parts are joined by a comma with no space.
	 */
	@Override
	public String getLabel() {
		StringBuilder label = new StringBuilder();
		if (!Strings.isEmpty(fName)) {
			label.append("named ");
			label.append(fName);
		}
		if (!Strings.isEmpty(fTextContent)) {
			if (label.length() > 0) {
				label.append(',');
			}
			label.append(MessageFormat.format("with \"{0}\"", fTextContent));
			// " or" is added only when both places are selected, so a single place reads simply
			// "in source" or "in documentation".
			if (isTextContentInSource()) {
				label.append(" in source");
				if (isTextContentInDocumentation()) {
					label.append(" or");
				}
			}
			if (isTextContentInDocumentation()) {
				label.append(" in documentation");
			}
		}
		// Single evaluation is described even when no name or text was given, for example
		// "Elements with Single Evaluation enabled".
		if (isSingleEvaluation()) {
			if (label.length() > 0) {
				label.append(',');
			}
			label.append("with Single Evaluation enabled");
		}
		// The prefix is added only when some criterion was written, so a query with no criteria
		// gets an empty label.
		if (label.length() > 0) {
			label.insert(0, "Elements ");
		}
		return label.toString();
	}

	@Override
	public boolean canRerun() {
		return false;
	}

	@Override
	public boolean canRunInBackground() {
		return false;
	}

	/**
	 * The result is created lazily and cached, so the operation and the search view share one
	 * result instance.
	 */
	public PackageElementSearchResult getSearchResult() {
		if (fResult == null) {
			fResult = createEmptyResult();
		}
		return fResult;
	}

	/**
	 * Each call builds a new result that is tied to this query; only the first one built through
	 * getSearchResult is kept.
	 */
	public PackageElementSearchResult createEmptyResult() {
		return new PackageElementSearchResult(this);
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		this.fName = name;
	}

	public boolean isNameMatchCase() {
		return fNameMatchCase;
	}

	public void setNameMatchCase(boolean nameMatchCase) {
		this.fNameMatchCase = nameMatchCase;
	}

	public String getTextContent() {
		return fTextContent;
	}

	public void setTextContent(String textContent) {
		this.fTextContent = textContent;
	}

	public boolean isTextContentMatchCase() {
		return fTextContentMatchCase;
	}

	public void setTextContentMatchCase(boolean textContentMatchCase) {
		this.fTextContentMatchCase = textContentMatchCase;
	}

	public boolean isTextContentWholeWord() {
		return fTextContentWholeWord;
	}

	public void setTextContentWholeWord(boolean textContentWholeWord) {
		this.fTextContentWholeWord = textContentWholeWord;
	}

	public boolean isTextContentInSource() {
		return fTextContentInSource;
	}

	public void setTextContentInSource(boolean textContentInName) {
		this.fTextContentInSource = textContentInName;
	}

	public boolean isTextContentInDocumentation() {
		return fTextContentInDocumentation;
	}

	public void setTextContentInDocumentation(boolean textContentInDocumentation) {
		this.fTextContentInDocumentation = textContentInDocumentation;
	}

	public boolean isTextContentRegularExpression() {
		return fTextContentRegularExpression;
	}

	public void setTextContentRegularExpression(
			boolean textContentRegularExpression) {
		this.fTextContentRegularExpression = textContentRegularExpression;
	}

	public boolean isSingleEvaluation() {
		return fSingleEvaluation;
	}

	public void setSingleEvaluation(boolean singleEvaluation) {
		this.fSingleEvaluation = singleEvaluation;
	}

	public boolean isSearchScenarios() {
		return fSearchScenarios;
	}

	public void setSearchScenarios(boolean searchScenarios) {
		this.fSearchScenarios = searchScenarios;
	}

	public boolean isSearchFileTemplates() {
		return fSearchFileTemplates;
	}

	public void setSearchFileTemplates(boolean searchFileTemplates) {
		this.fSearchFileTemplates = searchFileTemplates;
	}

	public boolean isSearchTextTemplates() {
		return fSearchTextTemplates;
	}

	public void setSearchTextTemplates(boolean searchTextTemplates) {
		this.fSearchTextTemplates = searchTextTemplates;
	}

	public boolean isSearchMacros() {
		return fSearchMacros;
	}

	public void setSearchMacros(boolean searchMacros) {
		this.fSearchMacros = searchMacros;
	}

	public boolean isSearchServices() {
		return fSearchServices;
	}

	public void setSearchServices(boolean searchServices) {
		this.fSearchServices = searchServices;
	}
}
