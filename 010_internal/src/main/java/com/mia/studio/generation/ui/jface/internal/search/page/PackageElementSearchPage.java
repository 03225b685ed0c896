/*
 * Provides a search dialog page for package elements: name and content fields with history, option
 * checkboxes, and a script-type selection. On each run it reads the widgets into a
 * PackageElementSearchQuery, scoped by the dialog's chosen scope. If a regular expression is used
 * it must compile first, and then the query runs in the foreground. After a successful run the
 * page updates the most-recent-first histories and writes them, with every checkbox state, to an
 * XML memento file in the plugin's state location. createControl builds all widgets before
 * restoreState reads that file back into them, so the widgets must exist before any state is
 * restored or saved.
 */
package com.mia.studio.generation.ui.jface.internal.search.page;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.search.IPackageElementSearchScope;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementSearchQuery;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementSearchScopeFactory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * A page in the search dialog for generation element. This page allows users
 * to search generation element to execute
 */
public class PackageElementSearchPage extends DialogPage implements
		ISearchPage {

	/** Constant string for the ELT_HIST_ENTRY */
	private static final String ELT_HIST_ENTRY = "historyEntry"; //$NON-NLS-1$

	/** Constant string for the ATTR_HIST_KEY */
	private static final String ATTR_HIST_KEY = "key"; //$NON-NLS-1$

	/** Constant string for the ELT_HIST_GROUP */
	private static final String ELT_HIST_GROUP = "historyGroup"; //$NON-NLS-1$

	/** Constant string for the ATTR_VALUE */
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$

	/** The maximum history size. */
	private static final int HIST_LIMIT = 10;
	
	/** The name of the history */
	private static final String KEY_NAME_HISTORY = "nameHistory"; //$NON-NLS-1$

	/** The content of the search history */
	private static final String KEY_CONTENT_HISTORY = "contentHistory"; //$NON-NLS-1$

	/** Whether the name is case sensitive */
	private static final String KEY_NAME_MATCH_CASE = "nameMatchCase"; //$NON-NLS-1$

	/** Whether the content is case sensitive */
	private static final String KEY_CONTENT_MATCH_CASE = "contentMatchCase"; //$NON-NLS-1$

	/** Whether the content is whole world search */
	private static final String KEY_CONTENT_WHOLE_WORLD = "wholeWordInContent"; //$NON-NLS-1$

	/** Whether the content is searched by regular expression. */
	private static final String KEY_CONTENT_REGEX = "contentRegularExpression"; //$NON-NLS-1$

	/** Whether the source is included into search. */
	private static final String KEY_CONTENT_IN_SOURCE = "searchInSource"; //$NON-NLS-1$

	/** Whether the documentation is included into search */
	private static final String KEY_CONTENT_IN_DOC = "searchInDoc"; //$NON-NLS-1$

	/** Whether the single evaluation is included into search */
	private static final String KEY_SINGLE_EVAL = "singleEvaluation"; //$NON-NLS-1$

	/** Whether the mia scenario is included into search */
	private static final String KEY_SEARCH_SCENARIOS = "searchScenarios"; //$NON-NLS-1$

	/** Whether the mia file template is included into search */
	private static final String KEY_SEARCH_FILE_TEMPLATE = "searchFileTemplate"; //$NON-NLS-1$

	/** Whether the mia text template is included into search */
	private static final String KEY_SEARCH_TEXT_TEMPLATE = "searchTextTemplate"; //$NON-NLS-1$

	/** Whether the mia macro is included into search */
	private static final String KEY_SEARCH_MACROS = "searchMacros"; //$NON-NLS-1$

	/** Whether the mia service is included into search */
	private static final String KEY_SEARCH_SERVICES = "searchServices"; //$NON-NLS-1$

	/**
	 * Saved as false by every saveState call, so a stored false marks that the checkbox values in
	 * the file are real user choices rather than first-run defaults.
	 */
	private static final String KEY_FIRST_RUN = "firstRun";//$NON-NLS-1$

	/**
	 * Set by the search dialog through setContainer and read for the selected scope, the
	 * selection, working sets, project names and the runnable context.
	 */
	private ISearchPageContainer fContainer;

	// State members
	private ComboViewer fNameText;
	/**
	 * Paired with fNameText in the name row; its state becomes the query's name match-case flag
	 * and is persisted under KEY_NAME_MATCH_CASE.
	 */
	private Button fNameCaseCheck;

	/**
	 * Editable combo whose drop-down shows fContentHistory; its typed text, not a chosen element,
	 * is what performAction reads.
	 */
	private ComboViewer fContainingText;
	private Button fContainingCaseCheck;
	private Button fInSourceCheck;
	private Button fInDocumentationCheck;
	private Button fWholeWordCheck;
	private Button fContainingRegexCheck;
	private Button fSingleEvalCheck;
	private Button fScenarioCheck;
	private Button fTemplateCheck;
	private Button fFileTemplateCheck;
	private Button fMacroCheck;
	private Button fServiceCheck;

	/** The name and content search histories */
	private List<String> fNameHistory = new LinkedList<String>();
	/**
	 * Both lists hold the most recent search first and are given to the combo viewers as input, so
	 * the drop-downs show the same order; performAction caps them at HIST_LIMIT entries.
	 */
	private List<String> fContentHistory = new LinkedList<String>();

	/**
	 * The default constructor for default title mechanism.
	 */
	public PackageElementSearchPage() {
		// Title, image and other page settings are left to the DialogPage defaults.
		super();
	}

	/**
	 * The default constructor.
	 * 
	 * @param title
	 *            the title of the search page.
	 */
	public PackageElementSearchPage(String title) {
		super(title);
	}

	/**
	 * The default constructor.
	 * 
	 * @param title
	 *            the title of the page
	 * @param image
	 *            the image to display at the top of the page
	 */
	public PackageElementSearchPage(final String title, final ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Two-column grid: the name and content sections span both columns, while the attributes
		// and script-type groups sit side by side in the last row and take up the extra space.
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(2, false));

		Composite nameContainer = new Composite(control, SWT.NONE);
		nameContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		createNameSection(nameContainer);

		Group contentContainer = new Group(control, SWT.NONE);
		contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		contentContainer.setText(Messages.PackageElementSearchPage_ContainingText);
		createContentSection(contentContainer);

		Group attributeGroup = new Group(control, SWT.NONE);
		attributeGroup.setText(Messages.PackageElementSearchPage_Attributes);
		attributeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		createAttributesSection(attributeGroup);

		Group typeGroup = new Group(control, SWT.NONE);
		typeGroup.setText(Messages.PackageElementSearchPage_ScriptType);
		typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTypeSection(typeGroup);

		setControl(control);

		// Must run after every widget above exists, because restoring sets checkbox selections and
		// combo inputs directly; calling it earlier would dereference null fields.
		restoreState();
	}

	private void createTypeSection(Composite typeGroup) {
		// Three columns make the five type checkboxes wrap into two rows, three then two. These
		// labels are literal strings, not taken from Messages.
		typeGroup.setLayout(new GridLayout(3, false));

		fScenarioCheck = new Button(typeGroup, SWT.CHECK);
		fScenarioCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		fScenarioCheck.setText("Scenarios"); //$NON-NLS-1$

		fFileTemplateCheck = new Button(typeGroup, SWT.CHECK);
		fFileTemplateCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		fFileTemplateCheck.setText("File Templates"); //$NON-NLS-1$

		fTemplateCheck = new Button(typeGroup, SWT.CHECK);
		fTemplateCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		fTemplateCheck.setText("Text Templates"); //$NON-NLS-1$

		fMacroCheck = new Button(typeGroup, SWT.CHECK);
		fMacroCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		fMacroCheck.setText("Macros"); //$NON-NLS-1$

		fServiceCheck = new Button(typeGroup, SWT.CHECK);
		fServiceCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		fServiceCheck.setText("Services"); //$NON-NLS-1$
	}

	/**
	 * Holds the single-evaluation checkbox, which becomes the query's single-evaluation flag.
	 */
	private void createAttributesSection(Composite attributeGroup) {
		attributeGroup.setLayout(new GridLayout(1, false));

		fSingleEvalCheck = new Button(attributeGroup, SWT.CHECK);
		fSingleEvalCheck.setText(Messages.PackageElementSearchPage_SingleEvaluation);
	}

	private void createNameSection(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		Label label = new Label(parent, SWT.NONE);
		// Shows the localized field name plus a hint that the name pattern accepts * for any
		// string and ? for any single character.
		label.setText(MessageFormat.format("{0} (* = any string, ? = any character)", Messages.PackageElementSearchPage_Name)); //$NON-NLS-1$
		label
				.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2,
						1));

		// ArrayContentProvider lets restoreState pass the history List straight in as input; the
		// combo stays editable so new patterns can be typed.
		fNameText = new ComboViewer(parent, SWT.BORDER);
		fNameText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fNameText.setContentProvider(new ArrayContentProvider());

		fNameCaseCheck = new Button(parent, SWT.CHECK);
		fNameCaseCheck.setText(Messages.PackageElementSearchPage_CaseSensitive);
		fNameCaseCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
	}

	/**
	 * Create the content section.
	 * 
	 * @param parent The parent UI component.
	 */
	private void createContentSection(Composite parent) {
		// Two columns let the combo span the full width while the four checkboxes fill two rows,
		// two per row.
		parent.setLayout(new GridLayout(2, false));

		fContainingText = new ComboViewer(parent, SWT.BORDER);
		fContainingText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fContainingText.setContentProvider(new ArrayContentProvider());

		fInSourceCheck = new Button(parent, SWT.CHECK);
		fInSourceCheck.setText(Messages.PackageElementSearchPage_InSource);
		fInSourceCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));

		fContainingCaseCheck = new Button(parent, SWT.CHECK);
		fContainingCaseCheck.setText(Messages.PackageElementSearchPage_CaseSensitive);
		fContainingCaseCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));

		fInDocumentationCheck = new Button(parent, SWT.CHECK);
		fInDocumentationCheck.setText(Messages.PackageElementSearchPage_InDocumentation);
		fInDocumentationCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));

		fWholeWordCheck = new Button(parent, SWT.CHECK);
		fWholeWordCheck.setText(Messages.PackageElementSearchPage_WholeWorld);
		fWholeWordCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));

		fContainingRegexCheck = new Button(parent, SWT.CHECK);
		fContainingRegexCheck.setText(Messages.PackageElementSearchPage_RegularExpression);
		fContainingRegexCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
	}

	@Override
	public boolean performAction() {
		// The scope is resolved from the dialog's current scope selection before any criteria are
		// copied, so each run reflects the choice made at that moment.
		PackageElementSearchQuery query = new PackageElementSearchQuery(
				computeScope());

		// basic criteria
		query.setName(fNameText.getCombo().getText());
		query.setNameMatchCase(fNameCaseCheck.getSelection());

		// containing filters
		query.setTextContent(fContainingText.getCombo().getText());
		query.setTextContentInDocumentation(fInDocumentationCheck.getSelection());
		query.setTextContentInSource(fInSourceCheck.getSelection());
		query.setTextContentMatchCase(fContainingCaseCheck.getSelection());
		query.setTextContentRegularExpression(fContainingRegexCheck.getSelection());

		// attributes
		query.setSingleEvaluation(fSingleEvalCheck.getSelection());

		// elements
		query.setSearchScenarios(fScenarioCheck.getSelection());
		query.setSearchFileTemplates(fFileTemplateCheck.getSelection());
		query.setSearchTextTemplates(fTemplateCheck.getSelection());
		query.setSearchMacros(fMacroCheck.getSelection());
		query.setSearchServices(fServiceCheck.getSelection());

		// Set separately from the other content flags but still before validation and execution,
		// so it takes part in the run.
		query.setTextContentWholeWord(fWholeWordCheck.getSelection());

		// Checks only the content regular expression; an invalid pattern stops the search before
		// anything is run.
		IStatus status = PackageElementSearchPage.validate(query);
		if (status.isOK()) {
			status = NewSearchUI.runQueryInForeground(getContainer()
					.getRunnableContext(), query);
		} else {
			// The status stays an error here, so result becomes false, no history is recorded, and
			// the dialog remains open for correction.
			MessageDialog.openError(getShell(), getTitle(), status
					.getMessage());
		}

		// A false return tells the search dialog not to close; a null status from the run is
		// treated as failure.
		boolean result = status != null ? status.isOK() : false;
		if (result) {
			// A non-empty name is moved to the front of the name history, removing any earlier
			// duplicate. The content history is updated only when the name is empty and content
			// text was given. Example: names [b, a] after searching "a" become [a, b].
			if (!Strings.isEmpty(query.getName())) {
				fNameHistory.remove(query.getName());
				fNameHistory.add(0, query.getName());
			} else if (!Strings.isEmpty(query.getTextContent())) {
				fContentHistory.remove(query.getTextContent());
				fContentHistory.add(0, query.getTextContent());
			}
			
			// At most one list is shortened per run, to its first HIST_LIMIT (10) entries, the
			// most recent ones.
			if (fNameHistory.size() > PackageElementSearchPage.HIST_LIMIT) {
				fNameHistory = fNameHistory.subList(0, PackageElementSearchPage.HIST_LIMIT);
			} else if (fContentHistory.size() > PackageElementSearchPage.HIST_LIMIT) {
				fContentHistory = fContentHistory
						.subList(0, PackageElementSearchPage.HIST_LIMIT);
			}

			// Runs only after a successful search, so the settings and histories of failed or
			// rejected searches are not written to disk.
			saveState();
		}

		return result;
	}

	/**
	 * Check the query for compile error.
	 * @param query The query to check.
	 * @return The result status.
	 */
	private static IStatus validate(final PackageElementSearchQuery query) {
		// Starts as OK so an empty content field or a plain-text search passes without further
		// checks.
		IStatus status = Status.OK_STATUS;
		// check reg. exp.
		if (!Strings.isEmpty(query.getTextContent()) && query.isTextContentRegularExpression()) {
			try {
				// Compiled only to detect syntax errors; the compiled pattern is discarded.
				Pattern.compile(query.getTextContent());
			} catch (PatternSyntaxException ex) {
				// Error status under the plugin id; the message combines the localized
				// invalid-regex text with the content label and the parser's own message, and the
				// exception is attached as the cause.
				status = new Status(
						IStatus.ERROR,
						"com.mia.studio.generation.ui.jface", //$NON-NLS-1$
						MessageFormat
								.format(
										Messages.PackageElementSearchPage_InvalidRegularExpression,
										Messages.PackageElementSearchPage_ContainingText,
										ex.getMessage()), ex);
			}
		}
		return status;
	}

	private IPackageElementSearchScope computeScope() {
		IPackageElementSearchScope searchScope = null;
		// Maps each scope constant of the search dialog to a factory call; any other value yields
		// an empty scope, so the query never gets a null scope from here.
		switch (this.getContainer().getSelectedScope()) {
		case ISearchPageContainer.WORKSPACE_SCOPE:
			try {
				searchScope = PackageElementSearchScopeFactory
						.createWorkspaceScope();
			} catch (CoreException ex) {
				// A workspace scope that cannot be built is logged as a warning and replaced by an
				// empty scope rather than aborting the search.
				MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
				searchScope = PackageElementSearchScopeFactory
						.createEmptyScope();
			}

			break;
		case ISearchPageContainer.SELECTION_SCOPE:
			// Uses whatever the search dialog currently reports as its selection.
			searchScope = PackageElementSearchScopeFactory.createSelectionScope(
					getContainer().getSelection());

			break;
		case ISearchPageContainer.WORKING_SET_SCOPE:
			searchScope = PackageElementSearchScopeFactory.createWorkingSetScope(
					getContainer().getSelectedWorkingSets());

			break;
		case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
			searchScope = PackageElementSearchScopeFactory.createProjectsScope(getContainer()
					.getSelectedProjectNames());

			break;
		default:
			searchScope = PackageElementSearchScopeFactory
					.createEmptyScope();
		}

		return searchScope;
	}

	@Override
	public void setContainer(ISearchPageContainer container) {
		fContainer = container;
	}

	public ISearchPageContainer getContainer() {
		return fContainer;
	}

	/**
	 * Gets the history save path.
	 * @return The path.
	 */
	private static IPath historySavePath() {
		// The file lives in a "search" subfolder of the plugin state location. Despite the
		// .properties extension it holds the XML written by saveState().
		return GenerationUiJfacePlugin.getDefault().getStateLocation().append("search") //$NON-NLS-1$
				.append("view.properties"); //$NON-NLS-1$
	}
	
	/**
	 * Restores the page state from the history file, or sets the defaults.
	 */
	public void restoreState() {
		// Stays null when the file is missing or cannot be read or parsed, which selects the
		// defaults below.
		IMemento memento = null;
		try {
			File file = historySavePath().toFile();
			// On a first run the file does not exist yet, so nothing is read and the defaults
			// apply.
			if (file.isFile()) {
				FileReader reader = new FileReader(file);
				memento = XMLMemento.createReadRoot(reader);
				reader.close();
			}
		} catch (Exception e) {
			// Read failures are only debug-logged; the page then opens with defaults instead of
			// failing.
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
		}
		
		if (memento == null) {
			setDefaults();
		} else {
			restoreState(memento);
		}
	}
	
	/**
	 * Checks both content locations and all five script types. Case, whole-word, regex and
	 * single-evaluation boxes are left as created, which for new SWT check buttons means
	 * unchecked.
	 */
	private void setDefaults() {
		fInDocumentationCheck.setSelection(true);
		fInSourceCheck.setSelection(true);
		fServiceCheck.setSelection(true);
		fScenarioCheck.setSelection(true);
		fMacroCheck.setSelection(true);
		fFileTemplateCheck.setSelection(true);
		fTemplateCheck.setSelection(true);
	}

	/**
	 * This restores state from the supplied memento.
	 * 
	 * @param memento
	 *            the memento to restore state from.
	 */
	protected void restoreState(final IMemento memento) {
		// Restore history for name and content searches
		IMemento[] nameHistoryGroups = memento
				.getChildren(PackageElementSearchPage.ELT_HIST_GROUP);
		// History groups are told apart by their key attribute rather than by element name,
		// because both use ELT_HIST_GROUP; groups with any other key are ignored.
		for (int i = 0; i < nameHistoryGroups.length; i++) {
			IMemento historyGroup = nameHistoryGroups[i];
			if (PackageElementSearchPage.KEY_NAME_HISTORY
					.equals(historyGroup
							.getString(PackageElementSearchPage.ATTR_HIST_KEY))) {

				IMemento[] entries = historyGroup
						.getChildren(PackageElementSearchPage.ELT_HIST_ENTRY);
				for (int j = 0; j < entries.length; ++j) {
					IMemento entry = entries[j];
					// Entries are appended in file order, which saveState wrote most-recent-first,
					// so the saved order is kept.
					this.fNameHistory.add(entry.getTextData());
				}
			} else if (PackageElementSearchPage.KEY_CONTENT_HISTORY
					.equals(historyGroup
							.getString(PackageElementSearchPage.ATTR_HIST_KEY))) {

				IMemento[] entries = historyGroup
						.getChildren(PackageElementSearchPage.ELT_HIST_ENTRY);
				for (int j = 0; j < entries.length; ++j) {
					IMemento entry = entries[j];
					this.fContentHistory.add(entry.getTextData());
				}
			}
		}

		// The history lists themselves become the viewer inputs, so later edits to the lists in
		// performAction are not shown until the input is set again.
		fNameText.setInput(this.fNameHistory);

		fContainingText.setInput(this.fContentHistory);

		IMemento mem = memento
				.getChild(PackageElementSearchPage.KEY_FIRST_RUN);
		// Without a firstRun element, or unless it holds an explicit false, the checkbox values in
		// the file are ignored and the defaults are used.
		if ((mem == null) || (PackageElementSearchPage.isFirstRun(mem))) {
			this.setDefaults();
		} else {

			mem = memento
					.getChild(PackageElementSearchPage.KEY_CONTENT_IN_DOC);
			// A missing entry falls back to checked, matching setDefaults for the two content
			// locations.
			this.fInDocumentationCheck
					.setSelection((mem == null) || mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_CONTENT_IN_SOURCE);
			this.fInSourceCheck
					.setSelection((mem == null) || mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_CONTENT_MATCH_CASE);
			// Missing case, whole-word, regex and single-evaluation entries fall back to
			// unchecked, matching their state after setDefaults.
			this.fContainingCaseCheck
					.setSelection((mem == null) ? false : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_CONTENT_WHOLE_WORLD);
			this.fWholeWordCheck
					.setSelection((mem == null) ? false : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento.getChild(PackageElementSearchPage.KEY_CONTENT_REGEX);
			this.fContainingRegexCheck
					.setSelection((mem == null) ? false : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento.getChild(PackageElementSearchPage.KEY_NAME_MATCH_CASE);
			this.fNameCaseCheck
					.setSelection((mem == null) ? false : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento.getChild(PackageElementSearchPage.KEY_SINGLE_EVAL);
			this.fSingleEvalCheck
					.setSelection((mem == null) ? false : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_SEARCH_SCENARIOS);
			// Missing script-type entries fall back to checked, so an older file lacking a type
			// still searches that type.
			this.fScenarioCheck
					.setSelection((mem == null) ? true : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_SEARCH_FILE_TEMPLATE);
			this.fFileTemplateCheck
					.setSelection((mem == null) ? true : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_SEARCH_TEXT_TEMPLATE);
			this.fTemplateCheck
					.setSelection((mem == null) ? true : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_SEARCH_MACROS);
			this.fMacroCheck
					.setSelection((mem == null) ? true : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

			mem = memento
					.getChild(PackageElementSearchPage.KEY_SEARCH_SERVICES);
			this.fServiceCheck
					.setSelection((mem == null) ? true : mem.getBoolean(PackageElementSearchPage.ATTR_VALUE));

		}
	}
	
	/**
	 * Checks whether it is first run of the application
	 * @return true if it is the first run, otherwise, false
	 */
	private static boolean isFirstRun(IMemento mem) {
		// IMemento.getBoolean returns null when the attribute is absent. Only a stored false
		// counts as not first run; absent or true both give true.
		Boolean bool = mem.getBoolean(ATTR_VALUE);
		if (bool != null && !bool) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Store the state into the memento.
	 * @param memento The memento to store the state.
	 */
	protected void saveState(IMemento memento) {
		// Writes the name history, then the content history, as two ELT_HIST_GROUP children told
		// apart by ATTR_HIST_KEY, which is the layout restoreState(IMemento) expects.
		IMemento nameHistory = memento.createChild(PackageElementSearchPage.ELT_HIST_GROUP);
		nameHistory.putString(PackageElementSearchPage.ATTR_HIST_KEY, PackageElementSearchPage.KEY_NAME_HISTORY);
		for (String name : this.fNameHistory) {
			IMemento entry = nameHistory
					.createChild(PackageElementSearchPage.ELT_HIST_ENTRY);
			entry.putTextData(name);
		}

		IMemento contentHistory = memento
				.createChild(PackageElementSearchPage.ELT_HIST_GROUP);
		contentHistory.putString(PackageElementSearchPage.ATTR_HIST_KEY,
				PackageElementSearchPage.KEY_CONTENT_HISTORY);
		for (String name : this.fContentHistory) {
			IMemento entry = contentHistory
					.createChild(PackageElementSearchPage.ELT_HIST_ENTRY);
			entry.putTextData(name);
		}

		// Each checkbox gets its own child element named by its KEY_ constant, with the state in
		// ATTR_VALUE.
		IMemento mem = memento
				.createChild(PackageElementSearchPage.KEY_NAME_MATCH_CASE);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fNameCaseCheck.getSelection());

		mem = memento
				.createChild(PackageElementSearchPage.KEY_CONTENT_MATCH_CASE);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fContainingCaseCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_CONTENT_IN_DOC);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fInDocumentationCheck.getSelection());

		mem = memento
				.createChild(PackageElementSearchPage.KEY_CONTENT_IN_SOURCE);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fInSourceCheck.getSelection());

		mem = memento
				.createChild(PackageElementSearchPage.KEY_CONTENT_WHOLE_WORLD);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fWholeWordCheck.getSelection());

		mem = memento
				.createChild(PackageElementSearchPage.KEY_CONTENT_REGEX);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fContainingRegexCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_SINGLE_EVAL);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fSingleEvalCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_SEARCH_SCENARIOS);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fScenarioCheck.getSelection());

		mem = memento
				.createChild(PackageElementSearchPage.KEY_SEARCH_FILE_TEMPLATE);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fFileTemplateCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_SEARCH_TEXT_TEMPLATE);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fTemplateCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_SEARCH_MACROS);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fMacroCheck.getSelection());

		mem = memento.createChild(PackageElementSearchPage.KEY_SEARCH_SERVICES);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, fServiceCheck.getSelection());

		// Always false, so any later restore uses the saved checkbox values instead of the
		// defaults.
		mem = memento.createChild(PackageElementSearchPage.KEY_FIRST_RUN);
		mem.putBoolean(PackageElementSearchPage.ATTR_VALUE, false);
	}

	public void saveState() {
		// use mementos to remember the search settings and the history
		XMLMemento newMemento = XMLMemento.createWriteRoot("generationSearchProperties"); //$NON-NLS-1$
		// The whole state is built in memory before the file is opened.
		saveState(newMemento);
		try {
			File file = historySavePath().toFile();
			// Creates the "search" folder under the state location, which does not exist before
			// the first save.
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file);
			newMemento.save(writer);
			writer.close();
		} catch (Exception e) {
			// Write failures are only debug-logged, so the search result is unaffected but the
			// settings are not kept.
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
		}
	}
}
