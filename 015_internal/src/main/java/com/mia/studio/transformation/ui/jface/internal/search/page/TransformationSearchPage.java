/*
 * Provides a search dialog page that collects a name pattern, a text-content pattern with match
 * options, and a set of element-type checkboxes, then runs a TransformationSearchQuery built from
 * them. createControl builds the widgets and then calls restoreState, which reads an XML memento
 * from the plugin's state location or falls back to defaults. performAction copies the widget
 * state into a query, validates a regular expression if one is used, and runs the query in the
 * foreground within the scope chosen in the search container. On success it moves the name and
 * content strings to the front of two most-recent-first histories, caps each at ten entries, and
 * writes everything back through saveState. The page depends on setContainer having been called
 * before performAction, and on the widgets existing before either restore path sets their
 * selections.
 */
package com.mia.studio.transformation.ui.jface.internal.search.page;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.search.ITransformationSearchScope;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchQuery;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchScopeFactory;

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
import org.eclipse.jface.viewers.StructuredSelection;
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

public class TransformationSearchPage extends DialogPage implements ISearchPage {
    
    /**
     * Element and attribute names used in the memento: each history is a group element tagged by a
     * key attribute, holding one entry element per string.
     */
    private static final String ELT_HIST_ENTRY = "historyEntry"; //$NON-NLS-1$
    private static final String ATTR_HIST_KEY = "key"; //$NON-NLS-1$

    private static final String ELT_HIST_GROUP = "historyGroup"; //$NON-NLS-1$
    /**
     * Every flag is stored as its own child element carrying a boolean under this attribute.
     */
    private static final String ATTR_VALUE = "value"; //$NON-NLS-1$

    /**
     * Maximum number of strings kept in each history after a successful search.
     */
    private static final int HIST_LIMIT = 10;

    private static final String KEY_NAME_HISTORY = "nameHistory"; //$NON-NLS-1$
    private static final String KEY_CONTENT_HISTORY = "contentHistory"; //$NON-NLS-1$
    
    private static final String KEY_NAME_MATCH_CASE = "nameMatchCase"; //$NON-NLS-1$
    private static final String KEY_CONTENT_MATCH_CASE = "contentMatchCase"; //$NON-NLS-1$
    /**
     * Memento key for the whole-word option; only the string value matters for compatibility with
     * saved files.
     */
    private static final String KEY_CONTENT_WHOLE_WORLD = "wholeWordInContent"; //$NON-NLS-1$
    private static final String KEY_CONTENT_REGEX = "contentRegularExpression"; //$NON-NLS-1$
    
    private static final String KEY_CONTENT_IN_SOURCE = "searchInSource"; //$NON-NLS-1$
    private static final String KEY_CONTENT_IN_DOC = "searchInDoc"; //$NON-NLS-1$
    
    private static final String KEY_SEARCH_SCENARIOS = "searchScenarios"; //$NON-NLS-1$
    private static final String KEY_SEARCH_RULES = "searchRules"; //$NON-NLS-1$
    private static final String KEY_SEARCH_SERVICES = "searchServices"; //$NON-NLS-1$
    private static final String KEY_SEARCH_RULESETS = "searchRuleSets"; //$NON-NLS-1$
    private static final String KEY_SEARCH_SERVICESETS = "searchServiceSets"; //$NON-NLS-1$
    private static final String KEY_SEARCH_IMPORTS = "searchImports"; //$NON-NLS-1$
    
    /**
     * saveState always writes false here, so a missing child or a value other than false tells
     * restoreState to apply defaults instead of the saved flags.
     */
    private static final String KEY_FIRST_RUN = "firstRun"; //$NON-NLS-1$

    /**
     * Wildcard name pattern that both restore paths move to the front of the name history and
     * select.
     */
    private static final String DEFAULT_NAME = "*"; //$NON-NLS-1$

    /**
     * Set by the search dialog through setContainer; it supplies the scope, the selection, working
     * sets, project names and the runnable context.
     */
    private ISearchPageContainer fContainer;
    private ComboViewer fNameText;
    private Button fNameCaseCheck;
    private ComboViewer fContainingText;
    private Button fContainingCaseCheck;
    private Button fInSourceCheck;
    private Button fInDocumentationCheck;
    private Button fWholeWordCheck;
    private Button fContainingRegexCheck;
    
    private Button fSearchScenariosCheck;
    private Button fSearchServiceSetsCheck;
    private Button fSearchRuleSetsCheck;
    private Button fSearchServicesCheck;
    private Button fSearchRulesCheck;
    private Button fSearchImportsCheck;

    /**
     * Histories ordered most recent first; filled by restoreState, updated by performAction and
     * written by saveState.
     */
    private List<String> fNameHistory = new LinkedList<String>();
    private List<String> fContentHistory = new LinkedList<String>();

    /**
     * Constructor for TransformationSearchPage.
     */
    public TransformationSearchPage() {
        super();
    }

    /**
     * Constructor for TransformationSearchPage.
     * 
     * @param title
     */
    public TransformationSearchPage(String title) {
        super(title);
    }

    /**
     * Constructor for TransformationSearchPage.
     * 
     * @param title
     */
    public TransformationSearchPage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // Widgets are built top to bottom: name row, content group, element-type group, which
        // alone grows vertically.
        Composite control = new Composite(parent, SWT.NONE);

        control.setLayout(new GridLayout(1, false));
        Composite nameContainer = new Composite(control, SWT.NONE);
        nameContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER , true, false));
        createNameSection(nameContainer);

        Group contentContainer = new Group(control, SWT.NONE);
        contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER , true, false));
        contentContainer.setText(Messages.TransformationSearchPage_ContainingText);
        createContentSection(contentContainer);

        Group typeGroup = new Group(control, SWT.NONE);
        typeGroup.setText(Messages.TransformationSearchPage_ElementType);
        typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createTypeSection(typeGroup);

        setControl(control);

        // Runs last because restoring sets selections and combo inputs on the widgets created
        // above.
        restoreState();
    }

    /**
     * Builds the element-type checkboxes; each one bumps the grid's column count so that all the
     * boxes sit side by side in a single row.
     */
    private void createTypeSection(Composite typeGroup) {
        GridLayout layout = new GridLayout(1 , false);
        typeGroup.setLayout(layout);

        fSearchScenariosCheck = new Button(typeGroup, SWT.CHECK);
        fSearchScenariosCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchScenariosCheck.setText("Scenarios"); //$NON-NLS-1$
        // The layout is read when the group is laid out, so raising numColumns after setLayout
        // still takes effect; starting from 1, six increments give seven columns.
        layout.numColumns++;
        
        
        fSearchRuleSetsCheck = new Button(typeGroup, SWT.CHECK);
        fSearchRuleSetsCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchRuleSetsCheck.setText("RuleSets");    //$NON-NLS-1$
        layout.numColumns++;
        
        fSearchServiceSetsCheck = new Button(typeGroup, SWT.CHECK);
        fSearchServiceSetsCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchServiceSetsCheck.setText("ServiceSets");  //$NON-NLS-1$
        layout.numColumns++;
        
        fSearchRulesCheck = new Button(typeGroup, SWT.CHECK);
        fSearchRulesCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchRulesCheck.setText("Rules");    //$NON-NLS-1$
        layout.numColumns++;
        
        fSearchServicesCheck = new Button(typeGroup, SWT.CHECK);
        fSearchServicesCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchServicesCheck.setText("Services");  //$NON-NLS-1$
        layout.numColumns++;
        
        fSearchImportsCheck = new Button(typeGroup, SWT.CHECK);
        fSearchImportsCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER , false, false));
        fSearchImportsCheck.setText("Imports");  //$NON-NLS-1$
        layout.numColumns++;
        
    }

    private void createNameSection(Composite parent) {
        // Two columns: the label spans both, then the editable combo fills the first and the case
        // check sits at the right of the second.
        parent.setLayout(new GridLayout(2, false));
        Label label = new Label(parent, SWT.NONE);
        // The label joins the localized name caption with a hint about the wildcard characters
        // accepted in the name pattern.
        label.setText(MessageFormat.format("{0} (* = any string, ? = any character)",Messages.TransformationSearchPage_Name));//$NON-NLS-1$
        GridData gd =new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
        gd.horizontalSpan=2;
        label.setLayoutData(gd);
     
        

        // Editable combo whose drop-down lists the name history once restoreState or setDefaults
        // sets its input.
        fNameText = new ComboViewer(parent, SWT.BORDER);
        fNameText.getControl().setLayoutData(new GridData(SWT.FILL , SWT.CENTER, true, false));
        fNameText.setContentProvider(new ArrayContentProvider());

        fNameCaseCheck = new Button(parent, SWT.CHECK);
        fNameCaseCheck.setText(Messages.TransformationSearchPage_CaseSensitive);
        fNameCaseCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    }

    private void createContentSection(Composite parent) {
        // The combo spans both columns; the checkboxes then fill two per row: source with case,
        // documentation with whole word, and regex alone.
        parent.setLayout(new GridLayout(2, false));

        fContainingText = new ComboViewer(parent, SWT.BORDER);
        fContainingText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        fContainingText.setContentProvider(new ArrayContentProvider());

        fInSourceCheck = new Button(parent, SWT.CHECK);
        fInSourceCheck.setText(Messages.TransformationSearchPage_InSource);
        fInSourceCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fContainingCaseCheck = new Button(parent, SWT.CHECK);
        fContainingCaseCheck.setText(Messages.TransformationSearchPage_CaseSensitive);
        fContainingCaseCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fInDocumentationCheck = new Button(parent, SWT.CHECK);
        fInDocumentationCheck.setText(Messages.TransformationSearchPage_InDocumentation);
        fInDocumentationCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fWholeWordCheck = new Button(parent, SWT.CHECK);
        fWholeWordCheck.setText(Messages.TransformationSearchPage_WholeWord);
        fWholeWordCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fContainingRegexCheck = new Button(parent, SWT.CHECK);
        fContainingRegexCheck.setText(Messages.TransformationSearchPage_RegularExpression);
        fContainingRegexCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    /**
     * @see ISearchPage#performAction()
     */
    public boolean performAction() {

        // The scope is computed first, from the container's current scope choice, and passed to
        // the query's constructor.
        TransformationSearchQuery query = new TransformationSearchQuery(computeScope());

        query.setName(fNameText.getCombo().getText());
        query.setNameMatchCase(fNameCaseCheck.getSelection());
        query.setTextContent(fContainingText.getCombo().getText());
        query.setTextContentInDocumentation(fInDocumentationCheck.getSelection());
        query.setTextContentInSource(fInSourceCheck.getSelection());
        
        query.setTextContentMatchCase(fContainingCaseCheck.getSelection());
        query.setTextContentRegularExpression(fContainingRegexCheck.getSelection());
        query.setSearchScenarios(fSearchScenariosCheck.getSelection());
        query.setSearchRules(fSearchRulesCheck.getSelection());
        query.setSearchServices(fSearchServicesCheck.getSelection());
        query.setSearchRuleSets(fSearchRuleSetsCheck.getSelection());
        query.setSearchServiceSets(fSearchServiceSetsCheck.getSelection());
        query.setSearchImports(fSearchImportsCheck.getSelection());

        query.setTextContentWholeWord(fWholeWordCheck.getSelection());

        // Only the regex syntax is checked before running; any other problem surfaces in the
        // status returned by the search run.
        IStatus status = validate(query);

        if (status.isOK()) {
            // Runs the query synchronously in the container's runnable context; the returned
            // status decides whether history is saved.
            status = NewSearchUI.runQueryInForeground(getContainer().getRunnableContext(), query);
        } else {
            // On a validation error the dialog stays open, the status remains an error, and the
            // history is left unchanged.
            MessageDialog.openError(getShell(), getTitle(), status.getMessage());
        }

        // Persists history on success.
        boolean result = (status != null && status.isOK());

        // History and options are persisted only when the search ran and returned an OK status.
        if (result) {

            // Empty names are not recorded.
            if (!Strings.isEmpty(query.getName())) {
                // Removing first and inserting at index 0 moves a repeated string to the front
                // instead of duplicating it: with history [a, b, c] and query b, the result is [b,
                // a, c].
                fNameHistory.remove(query.getName());
                fNameHistory.add(0, query.getName());
            }

            if (!Strings.isEmpty(query.getTextContent())) {
                fContentHistory.remove(query.getTextContent());
                fContentHistory.add(0, query.getTextContent());
            }

            // Limit history elements
            if (fNameHistory.size() > HIST_LIMIT) {
                // Keeps the first ten entries, dropping the oldest; an eleventh entry added at the
                // front pushes the last one out.
                fNameHistory = fNameHistory.subList(0, HIST_LIMIT);
            }

            if (fContentHistory.size() > HIST_LIMIT) {
                fContentHistory = fContentHistory.subList(0, HIST_LIMIT);
            }

            // Writes both histories and every checkbox state to the memento file.
            saveState();
        }

        return result;

    }

    /**
     * Returns OK_STATUS unless regex mode is on with non-empty text that Pattern cannot compile;
     * the error status then carries the containing-text caption and the parser's message.
     */
    private static IStatus validate(TransformationSearchQuery query) {
        IStatus status = Status.OK_STATUS;
        if (!Strings.isEmpty(query.getTextContent()) && query.isTextContentRegularExpression()) {
            try {
                Pattern.compile(query.getTextContent());
            } catch (PatternSyntaxException ex) {
                status = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                        MessageFormat.format(Messages.TransformationSearchPage_InvalidRegularExpression, Messages.TransformationSearchPage_ContainingText,
                                ex.getMessage()), ex);
            }
        }

        return status;
    }

    /**
     * Maps the container's selected scope constant to a factory scope; any unrecognized constant
     * yields an empty scope.
     */
    private ITransformationSearchScope computeScope() {

        ITransformationSearchScope searchScope;

        switch (getContainer().getSelectedScope()) {
        case ISearchPageContainer.WORKSPACE_SCOPE:
            // If building the workspace scope fails, the exception is logged as a warning and the
            // search proceeds over an empty scope instead of aborting.
            try {
                searchScope = TransformationSearchScopeFactory.createWorkspaceScope();
            } catch (CoreException ex) {
                MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
                searchScope = TransformationSearchScopeFactory.createEmptyScope();
            }
            break;

        case ISearchPageContainer.SELECTION_SCOPE:
            searchScope = TransformationSearchScopeFactory.createSelectionScope(getContainer().getSelection());
            break;

        case ISearchPageContainer.WORKING_SET_SCOPE:
            searchScope = TransformationSearchScopeFactory.createWorkingSetScope(getContainer().getSelectedWorkingSets());
            break;

        case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
            searchScope = TransformationSearchScopeFactory.createProjectsScope(getContainer().getSelectedProjectNames());
            break;

        default:
            searchScope = TransformationSearchScopeFactory.createEmptyScope();
            break;
        }

        return searchScope;
    }

    /**
     * @see ISearchPage#setContainer(ISearchPageContainer)
     */
    public void setContainer(ISearchPageContainer container) {
        // Stores the dialog's container, which computeScope and performAction read through
        // getContainer.
        fContainer = container;
    }

    public ISearchPageContainer getContainer() {
        return fContainer;
    }

    /**
     * Resolves to a file named view.properties in a search folder under the plugin state location;
     * its content is the XML memento written by saveState.
     */
    private static IPath historySavePath() {
        return TransformationUiJfacePlugin.getDefault().getStateLocation().append("search").append("view.properties"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Reads the memento only if the file exists; any exception during reading or parsing is logged
     * at debug level and leaves the memento null, which leads to setDefaults.
     */
    public void restoreState() {
        IMemento memento = null;
        try {

            File file = historySavePath().toFile();
            if (file.isFile()) {
                FileReader reader = new FileReader(file);
                memento = XMLMemento.createReadRoot(reader);
                reader.close();
            }

        } catch (Exception ex) {
            DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
        }

        if (memento == null) {
            setDefaults();
        } else {
            restoreState(memento);
        }
    }

    /**
     * Returns false only when the value attribute is present and false; a missing attribute or
     * true counts as a first run.
     */
    private static boolean isFirstRun(IMemento mem) {
        Boolean bool = mem.getBoolean(ATTR_VALUE);
        if (bool != null && !bool) {
            return false;
        }

        return true;
    }

    /**
     * Checks both content locations and all six element types; case, whole-word and regex
     * checkboxes are not touched, so they keep their current state.
     */
    private void setDefaults() {
        fInDocumentationCheck.setSelection(true);
        fInSourceCheck.setSelection(true);
        fSearchRulesCheck.setSelection(true);
        fSearchScenariosCheck.setSelection(true);
        fSearchServicesCheck.setSelection(true);
        fSearchImportsCheck.setSelection(true);
        fSearchServiceSetsCheck.setSelection(true);
        fSearchRuleSetsCheck.setSelection(true);
        // Moves the wildcard to the front without creating a duplicate, then makes the history the
        // combo's input and selects the wildcard.
        fNameHistory.remove(DEFAULT_NAME);
        fNameHistory.add(0, DEFAULT_NAME);
        fNameText.setInput(fNameHistory);
        fNameText.setSelection(new StructuredSelection(DEFAULT_NAME), true);
    }

    /**
     * Loads both histories in stored order, then either applies defaults or restores each flag
     * from its child element.
     */
    protected void restoreState(IMemento memento) {

        for (IMemento historyGroup : memento.getChildren(ELT_HIST_GROUP)) {
            // Groups are told apart by their key attribute; a group with any other key is skipped.
            if (KEY_NAME_HISTORY.equals(historyGroup.getString(ATTR_HIST_KEY))) {
                for (IMemento entry : historyGroup.getChildren(ELT_HIST_ENTRY)) {
                    fNameHistory.add(entry.getTextData());
                }
            } else if (KEY_CONTENT_HISTORY.equals(historyGroup.getString(ATTR_HIST_KEY))) {
                for (IMemento entry : historyGroup.getChildren(ELT_HIST_ENTRY)) {
                    fContentHistory.add(entry.getTextData());
                }
            }
        }

        // The inputs are set before the flags so the wildcard selection below can find its entry
        // in the name combo.
        fNameText.setInput(fNameHistory);
        fContainingText.setInput(fContentHistory);

        IMemento mem = memento.getChild(KEY_FIRST_RUN);
        // A memento without a firstRun child, or whose value is not false, is treated as a first
        // run and gets the defaults.
        if (mem == null || isFirstRun(mem)) {
            setDefaults();

        } else {

            mem = memento.getChild(KEY_CONTENT_IN_DOC);
            // Location and element-type options default to checked when their child is absent;
            // case, whole-word and regex options below default to unchecked.
            fInDocumentationCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_CONTENT_IN_SOURCE);
            fInSourceCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_CONTENT_MATCH_CASE);
            fContainingCaseCheck.setSelection(mem != null && mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_CONTENT_WHOLE_WORLD);
            fWholeWordCheck.setSelection(mem != null && mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_CONTENT_REGEX);
            fContainingRegexCheck.setSelection(mem != null && mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_NAME_MATCH_CASE);
            fNameCaseCheck.setSelection(mem != null && mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_SEARCH_SCENARIOS);
            fSearchScenariosCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_SEARCH_RULES);
            fSearchRulesCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));

            mem = memento.getChild(KEY_SEARCH_SERVICES);
            fSearchServicesCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));
            
            mem = memento.getChild(KEY_SEARCH_IMPORTS);
            fSearchImportsCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));
            
            mem = memento.getChild(KEY_SEARCH_SERVICESETS);
            fSearchServiceSetsCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));
            
            mem = memento.getChild(KEY_SEARCH_RULESETS);
            fSearchRuleSetsCheck.setSelection(mem == null || mem.getBoolean(ATTR_VALUE));

            // The saved name history already contains the wildcard, so it is removed and
            // reinserted at the front rather than added twice.
            fNameHistory.remove(DEFAULT_NAME);
            fNameHistory.add(0, DEFAULT_NAME);
            fNameText.setSelection(new StructuredSelection(DEFAULT_NAME), true);
        }

    }

    /**
     * Writes the name and content groups with entries in list order, one boolean child per
     * checkbox, and a firstRun child set to false.
     */
    protected void saveState(IMemento memento) {

        IMemento nameHistory = memento.createChild(ELT_HIST_GROUP);
        nameHistory.putString(ATTR_HIST_KEY, KEY_NAME_HISTORY);
        for (String name : fNameHistory) {
            IMemento entry = nameHistory.createChild(ELT_HIST_ENTRY);
            entry.putTextData(name);
        }

        IMemento contentHistory = memento.createChild(ELT_HIST_GROUP);
        contentHistory.putString(ATTR_HIST_KEY, KEY_CONTENT_HISTORY);

        for (String name : fContentHistory) {
            IMemento entry = contentHistory.createChild(ELT_HIST_ENTRY);
            entry.putTextData(name);
        }

        IMemento mem = memento.createChild(KEY_NAME_MATCH_CASE);
        mem.putBoolean(ATTR_VALUE, fNameCaseCheck.getSelection());

        mem = memento.createChild(KEY_CONTENT_MATCH_CASE);
        mem.putBoolean(ATTR_VALUE, fContainingCaseCheck.getSelection());
 
        mem = memento.createChild(KEY_CONTENT_IN_DOC);
        mem.putBoolean(ATTR_VALUE, fInDocumentationCheck.getSelection());

        mem = memento.createChild(KEY_CONTENT_IN_SOURCE);
        mem.putBoolean(ATTR_VALUE, fInSourceCheck.getSelection());

        mem = memento.createChild(KEY_CONTENT_WHOLE_WORLD);
        mem.putBoolean(ATTR_VALUE, fWholeWordCheck.getSelection());

        mem = memento.createChild(KEY_CONTENT_REGEX);
        mem.putBoolean(ATTR_VALUE, fContainingRegexCheck.getSelection());

        mem = memento.createChild(KEY_SEARCH_SCENARIOS);
        mem.putBoolean(ATTR_VALUE, fSearchScenariosCheck.getSelection());

        mem = memento.createChild(KEY_SEARCH_RULES);
        mem.putBoolean(ATTR_VALUE, fSearchRulesCheck.getSelection());
        
        mem = memento.createChild(KEY_SEARCH_SERVICES);
        mem.putBoolean(ATTR_VALUE, fSearchServicesCheck.getSelection());

        mem = memento.createChild(KEY_SEARCH_RULESETS);
        mem.putBoolean(ATTR_VALUE, fSearchRuleSetsCheck.getSelection());

        mem = memento.createChild(KEY_SEARCH_SERVICESETS);
        mem.putBoolean(ATTR_VALUE, fSearchServiceSetsCheck.getSelection());

        mem = memento.createChild(KEY_SEARCH_IMPORTS);
        mem.putBoolean(ATTR_VALUE, fSearchImportsCheck.getSelection());

        // Written as false so that the next restore uses the saved flags rather than the defaults.
        mem = memento.createChild(KEY_FIRST_RUN);
        mem.putBoolean(ATTR_VALUE, false);
    }

    /**
     * Builds a fresh memento with its own root element and overwrites the file; the histories kept
     * in memory are unaffected if writing fails.
     */
    public void saveState() {
        XMLMemento newMemento = XMLMemento.createWriteRoot("transformationSearchProperties"); //$NON-NLS-1$
        saveState(newMemento);

        try {

            File file = historySavePath().toFile();
            // The search folder under the state location may not exist yet on the first save.
            file.getParentFile().mkdirs(); // Make sure the parent directory exists.
            FileWriter writer = new FileWriter(file);

            newMemento.save(writer);

            writer.close();

        } catch (Exception ex) {
            // Write failures are only logged at debug level; the search result itself is not
            // affected.
            DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
        }

    }
}
