package com.mia.studio.transformation.ui.jface.internal.search;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.search.operation.TransformationSearchOperation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.search.ui.ISearchQuery;

/**
 * Transformation search query.
 * 
 *
 */
public class TransformationSearchQuery implements ISearchQuery {
	
	/**
	 * Created lazily by getSearchResult and then reused for the lifetime of the query.
	 */
	private TransformationSearchResult fResult;
	private final ITransformationSearchScope fScope;
	private List<String> fNames;
	private boolean fNameRegularExpression;
	private boolean fNameMatchCase;
	private List<String> fTextContents;
	private boolean fTextContentMatchCase;
	private boolean fTextContentWholeWord;
	private boolean fTextContentInSource;
	private boolean fTextContentInDocumentation;
	private boolean fTextContentRegularExpression;
	private boolean fSearchScenarios;
	private boolean fSearchRules;
	private boolean fSearchServices;
	private boolean fSearchImports;
	private boolean fSearchRuleSets;
	private boolean fSearchServiceSets;
	
	public TransformationSearchQuery(ITransformationSearchScope aScope) {
		fScope = aScope;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor)
			throws OperationCanceledException {
		
		// The search runs as a separate job, and this call blocks until the job finishes.
		TransformationSearchOperation operation = new TransformationSearchOperation(this);
		operation.setMonitor(monitor);
		operation.schedule();
		try {
			operation.join();
		} catch (InterruptedException ex) {
			// An interrupted wait is logged and the operation's current result is still returned.
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
		}
		return operation.getResult();
	}
	
	/**
	 * @return the scope
	 */
	public ITransformationSearchScope getScope() {
		return fScope;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#getLabel()
	 */
	public String getLabel() {
		StringBuilder label = new StringBuilder();
		
		// Builds a text such as: Elements named [a, b],with "[x]" in source or in documentation.
		// It stays empty when there are neither names nor contents.
		if (!basicGetNames().isEmpty()) {
			label.append("named "); //$NON-NLS-1$
			label.append(basicGetNames());
		}
		
		if (!basicGetContents().isEmpty()) {
			if (label.length() > 0) {
				label.append(',');
			}
			label.append(MessageFormat.format("with \"{0}\"", basicGetContents())); //$NON-NLS-1$
			if (isTextContentInSource()) {
				label.append(" in source"); //$NON-NLS-1$
				if (isTextContentInDocumentation()) {
					label.append(" or"); //$NON-NLS-1$
				}
			}
			if (isTextContentInDocumentation()) {
				label.append(" in documentation"); //$NON-NLS-1$	
			}
		}
		
		if (label.length() > 0) {
			label.insert(0, "Elements "); //$NON-NLS-1$
		}
		
		return label.toString();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#canRerun()
	 */
	public boolean canRerun() {
		// The query cannot be rerun or sent to the background, so the search view runs it once in
		// the foreground.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
	 */
	public boolean canRunInBackground() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
	 */
	public TransformationSearchResult getSearchResult() {
		if (fResult == null) {
			fResult = createEmptyResult();
		}
		return fResult;
	}

	/**
	 * Creates an empty search result instance.
	 * 
	 * @return the empty search result instance
	 */
	public TransformationSearchResult createEmptyResult() {
		return new TransformationSearchResult(this);
	}

	/**
	 * @return the name (the first element in the names list or '*' if the list is empty)
	 */
	public String getName() {
		// Only the first name is returned, and "*" is used when there are no names or the first
		// entry is null.
		String name = null;
		if (fNames != null && !fNames.isEmpty()) {
			name = fNames.get(0);
		}
		if (name == null) {
			name = "*"; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// Replaces every name added before with the single given name, which may be null.
		fNames = new ArrayList<String>();
		fNames.add(name);
	}
	
	/**
	 * @param name the name to add
	 */
	public void addName(String name) {
		basicGetNames().add(name);
	}
	
	/**
	 * Creates the list on first use, so callers never get null.
	 */
	private List<String> basicGetNames() {
		if (fNames == null) {
			fNames = new ArrayList<String>();
		}
		return fNames;
	}
	
	/**
	 * @return the names list (may be empty but not null)
	 */
	public List<String> getNames() {
		return Collections.unmodifiableList(basicGetNames());
	}

	/**
	 * @return the nameMatchCase flag
	 */
	public boolean isNameMatchCase() {
		return fNameMatchCase;
	}

	/**
	 * @param nameMatchCase the nameMatchCase flag to set
	 */
	public void setNameMatchCase(boolean nameMatchCase) {
		fNameMatchCase = nameMatchCase;
	}
	
	private List<String> basicGetContents() {
		if (fTextContents == null) {
			fTextContents = new ArrayList<String>();
		}
		return fTextContents;
	}
	
	/**
	 * @return the textContent
	 */
	public String getTextContent() {
		// Returns null when no content was set; only the first entry is returned.
		String content = null;
		if (!basicGetContents().isEmpty()) {
			content = basicGetContents().get(0);
		}
		return content;
	}

	/**
	 * @param textContent the textContent to set
	 */
	public void setTextContent(String textContent) {
		// Clears all earlier contents, including those added with addTextContent.
		basicGetContents().clear();
		basicGetContents().add(textContent);
	}

	/**
	 * @return the textContents (may be empty but not null)
	 */
	public List<String> getTextContents() {
		return Collections.unmodifiableList(basicGetContents());
	}
	
	/**
	 * @param content to add
	 */
	public void addTextContent(String content) {
		basicGetContents().add(content);
	}
	
	/**
	 * @return the textContentMatchCase flag
	 */
	public boolean isTextContentMatchCase() {
		return fTextContentMatchCase;
	}

	/**
	 * @param textContentMatchCase the textContentMatchCase flag to set
	 */
	public void setTextContentMatchCase(boolean textContentMatchCase) {
		fTextContentMatchCase = textContentMatchCase;
	}

	/**
	 * @return the textContentWholeWord flag
	 */
	public boolean isTextContentWholeWord() {
		return fTextContentWholeWord;
	}

	/**
	 * @param textContentWholeWord the textContentWholeWord flag to set
	 */
	public void setTextContentWholeWord(boolean textContentWholeWord) {
		fTextContentWholeWord = textContentWholeWord;
	}

	/**
	 * @return the textContentInSource flag
	 */
	public boolean isTextContentInSource() {
		return fTextContentInSource;
	}

	/**
	 * @param textContentInName the textContentInSource flag to set
	 */
	public void setTextContentInSource(boolean textContentInName) {
		fTextContentInSource = textContentInName;
	}

	/**
	 * @return the textContentInDocumentation flag
	 */
	public boolean isTextContentInDocumentation() {
		return fTextContentInDocumentation;
	}

	/**
	 * @param textContentInDocumentation the textContentInDocumentation flag to set
	 */
	public void setTextContentInDocumentation(boolean textContentInDocumentation) {
		fTextContentInDocumentation = textContentInDocumentation;
	}

	/**
	 * @return the textContentRegularExpression flag
	 */
	public boolean isTextContentRegularExpression() {
		return fTextContentRegularExpression;
	}

	/**
	 * @param textContentRegularExpression the textContentRegularExpression flag to set
	 */
	public void setTextContentRegularExpression(boolean textContentRegularExpression) {
		fTextContentRegularExpression = textContentRegularExpression;
	}

	/**
	 * @return the searchScenarios flag
	 */
	public boolean isSearchScenarios() {
		return fSearchScenarios;
	}

	/**
	 * @param searchScenarios the searchScenarios flag to set
	 */
	public void setSearchScenarios(boolean searchScenarios) {
		fSearchScenarios = searchScenarios;
	}

	/**
	 * @return the searchRules flag
	 */
	public boolean isSearchRules() {
		return fSearchRules;
	}

	/**
	 * @param searchMacros the searchRules flag to set
	 */
	public void setSearchRules(boolean searchMacros) {
		fSearchRules = searchMacros;
	}

	/**
	 * @return the searchServices flag
	 */
	public boolean isSearchServices() {
		return fSearchServices;
	}

	/**
	 * @param searchServices the searchServices to set
	 */
	public void setSearchServices(boolean searchServices) {
		fSearchServices = searchServices;
	}

	/**
	 * @return the searchImports flag
	 */
	public boolean isSearchImports() {
		return fSearchImports;
	}

	/**
	 * @param searchImports the searchImports flag to set
	 */
	public void setSearchImports(boolean searchImports) {
		fSearchImports = searchImports;
	}

	/**
	 * @return the searchRuleSets flag
	 */
	public boolean isSearchRuleSets() {
		return fSearchRuleSets;
	}

	/**
	 * @param searchRuleSets the searchRuleSets to set
	 */
	public void setSearchRuleSets(boolean searchRuleSets) {
		fSearchRuleSets = searchRuleSets;
	}

	/**
	 * @return the searchServiceSets flag
	 */
	public boolean isSearchServiceSets() {
		return fSearchServiceSets;
	}

	/**
	 * @param searchServiceSets the searchServiceSets flag to set
	 */
	public void setSearchServiceSets(boolean searchServiceSets) {
		fSearchServiceSets = searchServiceSets;
	}

	public void setNameRegularExpression(boolean value) {
		fNameRegularExpression = value;
	}
	
	public boolean isNameRegularExpression() {
		return fNameRegularExpression;
	}
}
