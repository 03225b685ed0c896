/*
 * An Eclipse view that shows the details of the trace step selected in the traces tree. It has a
 * form header with the step's signature or name and icon, then a vertical sash with three
 * collapsible sections: parameter values, the action's script source and the step's result.
 * Selections reach the view through a listener on ITracesSelectionManager, which calls
 * browseSelectedStep and then setInput. setInput picks what to fill from the step's type: header,
 * parameters, script and result. A part listener shows or clears the body as the traces tree view
 * appears or goes away. The sections and sectionsExpanded arrays (0 variables, 1 script, 2 result)
 * are shared by the section builders, the expansion listener and expandFormSections.
 * createPartControl must run before any other method, because the others use the widgets it
 * builds.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.internal.part.PartAdapter;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.template.TemplateSourcePartitioner;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.TracesTreeImageUtils;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers.ShowWhitespacesHandler;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesSelectionManager;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.EmptyParameterViewerFilter;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.ParameterNameLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.ParameterValueLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.ParametersContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection.ScriptRegionPresentationSupport;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection.ScriptViewerMacroSourceViewerConfiguration;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.scriptsection.ScriptViewerTemplateSourceViewerConfiguration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.MacroStep;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.ServiceStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceRootStep;
import scriptor.generic.trace.TraceStep;

/**
 * Keeps every widget built by createPartControl in fields. stepDisplayed lets a re-selection of
 * the same step be skipped without redrawing.
 */
public class TraceStepView extends ViewPart implements ITraceStepView {

	/**
	 * Activated through the site's context service when the view is created.
	 */
	private static final String VIEW_ECLIPSE_CONTEXT_ID = "com.mia.studio.generation.ui.jface.context.TraceStepView";
	/**
	 * Menu ids under which the result viewer's and script viewer's context menus are registered
	 * with the site.
	 */
	private static final String MENU_RESULT_VIEWER = "com.mia.studio.generation.ui.jface.TraceStepView.scriptresultviewer";
	private static final String MENU_SCRIPT_VIEWER = "com.mia.studio.generation.ui.jface.TraceStepView.scriptviewer";

	/**
	 * Last object passed to setInput, or null before the first one. browseSelectedStep compares
	 * against it, and expandFormSections reads its type before setInput replaces it.
	 */
	private Object stepDisplayed;

	private FormToolkit toolKit;

	private Form form;

	/**
	 * Filled by the three create*Section methods in index order 0 variables, 1 script, 2 result.
	 */
	private final Section[] sections = new Section[3];

	/**
	 * Expansion state per section, written by the expansion listener on each user toggle.
	 * expandFormSections reads it to collapse only the open sections and later to restore them.
	 */
	protected final boolean[] sectionsExpanded = { true, true, true };

	private TreeViewer variablesViewer;

	/** details script */
	private SourceViewer scriptViewer;

	/**
	 * Handle of the traces selection listener. It is null while the view is not linked, and it is
	 * cleared after unregistering in dispose and in linkWithTracesTree(false).
	 */
	private IRegistration fSelectionListenerReg;

	/**
	 * Vertical sash holding the three sections; its weights are rewritten by computeSectionWeight
	 * whenever a section is toggled.
	 */
	private SashForm parentContainer;

	/**
	 * Kept in a field so showActionStepParams can hand it the step's project before the tree input
	 * changes.
	 */
	private ParameterValueLabelProvider paramValueLabelProvider;

	/**
	 * Builds and owns the result section and its text viewer; the accessors below check both it
	 * and its viewer for null.
	 */
	private ScriptResultPart resultPart;

	/**
	 * Removed from the page in dispose.
	 */
	private PartAdapter lifecycleListener;

	@Override
	public void createPartControl(Composite parent) {

		/* Creating FormToolkit */
		toolKit = new FormToolkit(parent.getDisplay());

		/* Creating Form to host widgets */
		form = toolKit.createForm(parent);
		// The form must exist before createFormBody, which fills form.getBody().
		toolKit.decorateFormHeading(form);

		/* fill in the form's body */
		createFormBody();

		/* initialize the link with traces tree view */
		setStateLinkWithTracesTree(true);

		/** install life cycle listener */
		installLifecycleListener();

		/* listen to the traces tree selection */
		installTreeStepSelectionListener();

		/* context menu */
		configureContextMenu(MENU_SCRIPT_VIEWER, scriptViewer);

		/* Command Context support */
		final IContextService contextService = getSite().getService(IContextService.class);
		// Activation is skipped when the site offers no context service.
		if (null != contextService) {
			contextService.activateContext(VIEW_ECLIPSE_CONTEXT_ID);
		}
	}

	/**
	 * Each call adds a new listener and stores its registration, so dispose or unlinking can
	 * remove it.
	 */
	private void installTreeStepSelectionListener() {

		fSelectionListenerReg = ITracesSelectionManager.INSTANCE.addListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// A cleared or empty traces selection hides the sections and shows the information
				// message in their place.
				if (selection == null || selection.isEmpty()) {
					setFormBodyVisible(false);
				} else if (selection instanceof IStructuredSelection) {
					// Only structured selections are handled; any other selection type is ignored.
					TraceStepView.this.browseSelectedStep(selection);
				}
			}

		});

	}

	private void installLifecycleListener() {
		lifecycleListener = new PartAdapter() {
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// Showing either the traces tree or this view re-syncs the body with the tree's
				// current selection.
				if (partRef.getId().equals("com.mia.studio.generation.ui.jface.TracesTreeView")
						|| partRef.getId().equals("com.mia.studio.generation.ui.jface.TraceStepView"))
					showFormBody();
			}

			@Override
			public void partHidden(final IWorkbenchPartReference partRef) {
				// Hiding can mean the tree went behind another tab or that it closed. After 200
				// ms, the body is cleared only if the page no longer has a reference to the tree
				// view.
				if (partRef.getId().equals("com.mia.studio.generation.ui.jface.TracesTreeView")) {
					final String partId = partRef.getId();
					Display.getDefault().timerExec(200, new Runnable() {
						public void run() {
							// The view or its page may be gone by the time the timer fires.
							if (TraceStepView.this.getSite() != null && TraceStepView.this.getSite().getPage() != null) {
								if (TraceStepView.this.getSite().getPage().findViewReference(partId) == null) {
									setFormBodyVisible(false);
								}
							}
						}
					});
				}
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
				// When the traces tree view closes, the listener takes itself off the page.
				if ("com.mia.studio.generation.ui.jface.TracesTreeView".equals(part.getSite().getId())) {
					getSite().getPage().removePartListener(this);
				}
			}
		};
		getSite().getPage().addPartListener(lifecycleListener);
	}

	/**
	 * Used once for the script viewer and again on every showActionStepResult for the result
	 * viewer.
	 */
	private void configureContextMenu(final String menuId, final Viewer viewer) {
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// register the context menu such that other plugins may contribute
		menuManager.setRemoveAllWhenShown(true);
		// With remove-all-when-shown the menu is emptied before each showing, and this listener
		// registers it again at that moment.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				getSite().registerContextMenu(menuId, menuManager, viewer);
			}
		});
		// Registers the menu at once too, so the site knows it before the first showing.
		getSite().registerContextMenu(menuId, menuManager, viewer);
	}

	@Override
	public void setFocus() {

	}

	/**
	 * Executes a command via its commandId and applies passed event as input to
	 * it.
	 *
	 * @throws IllegalStateException
	 *             if the command fails to execute.
	 */
	private void executeCommand(final String commandId, final Event event) {
		try {
			// retrieve the service
			final IHandlerService service = getSite().getService(IHandlerService.class);
			service.executeCommand(commandId, event);
		} catch (final Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public void doActionBrowseCurrentObject() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentObject", null);
	}

	public void doActionBrowseCurrentScript() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentScript", null);
	}

	public void doActionBrowseSelectedScript() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseSelectedScript", null);
	}

	public void doActionGoToScriptSubTraceStep() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.GoToScriptSubTraceStep", null);
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public void doActionGoToSelectionSubTraceStep() {
		throw new UnsupportedOperationException();
	}

	public void doActionBrowseVariables() {
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseVariables", null);
	}

	/**
	 * Does nothing for a zero or negative length, or when no result viewer exists. Otherwise, for
	 * offset 10 and length 5 it selects characters 10 to 14 in the result viewer, then runs the
	 * find command with an empty Event.
	 */
	public void doActionFindTraceStep(int selectionOffSet, int selectionLength) {

		if (selectionLength > 0 && resultPart != null) {
			TextViewer viewer = resultPart.getTextViewer();
			if (viewer != null) {
				viewer.setSelectedRange(selectionOffSet, selectionLength); // display
																			// selection
				executeCommand("com.mia.studio.generation.ui.jface.commands.findtracestep", new Event());
			}

		}

	}

	@Override
	public void dispose() {
		// Each registration is released once and then nulled, so a repeated dispose does no second
		// unregister.
		if (null != fSelectionListenerReg) {
			fSelectionListenerReg.unregister();
			fSelectionListenerReg = null;
		}
		if (null != lifecycleListener) {
			getSite().getPage().removePartListener(lifecycleListener);
			lifecycleListener = null;
		}
	}

	// ---------------- SWT Widgets building methods -------

	private void createFormBody() {
		Composite formBody = form.getBody();
		GridLayout containerLayout = new GridLayout();
		containerLayout.verticalSpacing = 2;
		containerLayout.marginHeight = 5;
		containerLayout.marginWidth = 5;
		// FillLayout makes the single sash child take the whole body.
		formBody.setLayout(new FillLayout());
		parentContainer = new SashForm(formBody, SWT.VERTICAL);
		parentContainer.setSashWidth(2);
		parentContainer.setLayout(containerLayout);
		toolKit.adapt(parentContainer, true, true);

		// Building order fixes the sash child order, which must match the indexes 0, 1 and 2 used
		// by sections and computeSectionWeight.
		createVariablesSection();
		createScriptSection();
		createResultsSection();

		// SashForm keeps weights as shares of 1000, so these equal values read back as 333 each
		// from getWeights, the figure computeSectionWeight tests for.
		int[] weights = new int[] { 33, 33, 33 };

		parentContainer.setWeights(weights);
		// Initial visibility depends on whether the traces tree is open with a selection.
		showFormBody();
	}

	private void createVariablesSection() {
		final Section variablesSection = toolKit.createSection(parentContainer,
				ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT | ExpandableComposite.TITLE_BAR);
		installExpansionListener(variablesSection, 0);
		variablesSection.setText(Messages.TraceStepView_0);
		final Composite variablesSectionBody = toolKit.createComposite(variablesSection);
		// createActionStepParametrsViewer casts the parent's layout to TreeColumnLayout, so this
		// layout must be set before that call.
		variablesSectionBody.setLayout(new TreeColumnLayout());
		createActionStepParametrsViewer(variablesSectionBody);
		variablesSection.setClient(variablesSectionBody);
		sections[0] = variablesSection;
	}

	private void createScriptSection() {
		final Section scriptSection = toolKit.createSection(parentContainer, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT | ExpandableComposite.TITLE_BAR);
		installExpansionListener(scriptSection, 1);
		scriptSection.setText(Messages.TraceStepView_1);
		final Composite scriptSectionBody = toolKit.createComposite(scriptSection);
		scriptSectionBody.setLayout(new FillLayout());
		// No vertical ruler and no overview ruler; the document and its configuration are set per
		// step in showActionStepScript.
		scriptViewer = new SourceViewer(scriptSectionBody, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		ScriptRegionPresentationSupport.install(scriptViewer);
		scriptViewer.setEditable(false);
		scriptSection.setClient(scriptSectionBody);
		sections[1] = scriptSection;
	}

	private void createResultsSection() {
		/* code running results */
		resultPart = new ScriptResultPart();
		// The result part creates its own section; only the expansion listener and the slot in
		// sections are added here.
		Section resultSection = resultPart.createContent(parentContainer, toolKit);
		installExpansionListener(resultSection, 2);
		sections[2] = resultSection;
	}

	private void createActionStepParametrsViewer(Composite parent) {

		variablesViewer = new TreeViewer(toolKit.createTree(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL));
		variablesViewer.getTree().setLinesVisible(true);
		variablesViewer.getTree().setHeaderVisible(true);

		/* variable name */
		TreeViewerColumn variableNameColumn = new TreeViewerColumn(variablesViewer, SWT.LEFT, 0);
		variableNameColumn.getColumn().setText(Messages.TraceStepView_6);
		variableNameColumn.getColumn().setMoveable(false);

		/* variable value */
		TreeViewerColumn variableValueColumn = new TreeViewerColumn(variablesViewer, SWT.LEFT, 1);
		variableValueColumn.getColumn().setMoveable(false);
		variableValueColumn.getColumn().setText(Messages.TraceStepView_7);

		// Set column data layout
		TreeColumnLayout layout = (TreeColumnLayout) parent.getLayout();
		layout.setColumnData(variableNameColumn.getColumn(), new ColumnWeightData(30));
		layout.setColumnData(variableValueColumn.getColumn(), new ColumnWeightData(70));

		variablesViewer.setContentProvider(new ParametersContentProvider());
		// The filter drops rows that EmptyParameterViewerFilter rejects before the label providers
		// are used.
		variablesViewer.addFilter(new EmptyParameterViewerFilter());

		variableNameColumn.setLabelProvider(new ParameterNameLabelProvider());
		paramValueLabelProvider = new ParameterValueLabelProvider();
		variableValueColumn.setLabelProvider(paramValueLabelProvider);

		VariableToolTipSupport.install(variablesViewer, paramValueLabelProvider);
		VariableMenuSupport.install(variablesViewer, this);
	}

	private void installExpansionListener(final Section section, final int index) {
		// The listener records the new state, derives new sash weights from the current ones and
		// relays the form. For example, collapsing section 1 from {333,333,333} gives
		// {480,40,480}.
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanging(ExpansionEvent e) {
				sectionsExpanded[index] = e.getState();
				int[] newWeights = computeSectionWeight(index, e.getState(), parentContainer.getWeights());
				parentContainer.setWeights(newWeights);
				form.layout();
			}
		});
	}

	// ---------------------- Model handling ---------------------------
	/** shows or clears the view body */
	protected void setFormBodyVisible(boolean visible) {
		// Hiding clears the header text, shows the information message, resets the body background
		// and hides the sash.
		if (!visible) {
			// The check matters because the part listener calls this from a delayed timer.
			if (!form.isDisposed()) // since this is run asynchronously, 
									// the view might be disposed
			{ 
				form.setText(null);
				form.setMessage(Messages.TraceStepView_3, IMessageProvider.INFORMATION);
				form.getBody().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				parentContainer.setVisible(false);
			}
		} else {
			// Showing only acts when the sash is hidden, and then clears the message.
			if (!parentContainer.isVisible()) {
				form.setMessage(null);
				parentContainer.setVisible(true);
			}
		}
	}

	/**
	 * Input must be a TraceActionStep, TraceRootStep, PathStep or GenerationTrace; any other
	 * object fails the cast in the last branch. Root steps and traces show the TraceStepView_4
	 * message, while action and path steps clear it.
	 */
	protected void setHeaderTraceStep(Object data) {
		if (data instanceof TraceActionStep) {
			form.setMessage(null);
			form.setText(((TraceActionStep) data).getAction().getTextualSignature());
			form.setImage(TracesTreeImageUtils.getIconTraceActionStep((TraceActionStep) data));
		} else if (data instanceof TraceRootStep) {
			form.setText(((TraceRootStep) data).getName());
			form.setImage(TracesTreeImageUtils.getIconTraceRootStep((TraceRootStep) data));
			form.setMessage(Messages.TraceStepView_4);
		} else if (data instanceof PathStep) {
			form.setText(((PathStep) data).getName());
			form.setImage(TracesTreeImageUtils.getIconTraceObject(data));
			form.setMessage(null);
		} else {
			// A trace with no root step loses its icon but keeps the previous header text.
			if (((GenerationTrace) data).getRootStep() != null) {
				form.setText(((GenerationTrace) data).getRootStep().getName());
				form.setImage(TracesTreeImageUtils.getIconTraceRootStep(((GenerationTrace) data).getRootStep()));
			} else {
				form.setImage(null);
			}
			form.setMessage(Messages.TraceStepView_4);
		}
	}

	protected void showActionStepScript(MOFAction action, final String source, boolean isTemplate) {
		// Removes the previous configuration before another is applied, since the viewer switches
		// between template and Java setups from step to step.
		scriptViewer.unconfigure();

		IDocument document = new Document(source);

		// True for ScriptStep and for PathStep, whose name is shown in place of source. The
		// template partitioner is installed on the new document before it reaches the viewer.
		if (isTemplate) {
			// script viewer configuration
			scriptViewer.configure(new ScriptViewerTemplateSourceViewerConfiguration());

			// partitionning
			TemplateSourcePartitioner.install(document);

			ShowWhitespacesHandler.update(scriptViewer);

		} else {
			// script viewer configuration
			JavaTextTools tools = new JavaTextTools(PreferenceConstants.getPreferenceStore(), true);
			tools.setupJavaDocumentPartitioner(document);
			JavaSourceViewerConfiguration config = new ScriptViewerMacroSourceViewerConfiguration(tools.getColorManager(), PreferenceConstants.getPreferenceStore(), null, null);
			scriptViewer.configure(config);

			ShowWhitespacesHandler.disable(scriptViewer);
		}

		scriptViewer.setDocument(document);

		// The action is attached under ACTION_DISPLAYED to both the viewer and its text widget
		// only when one is given, as for action steps.
		if (action != null) {
			scriptViewer.setData(ACTION_DISPLAYED, action);
			scriptViewer.getTextWidget().setData(ACTION_DISPLAYED, action);
		}
	}

	/**
	 * Title first, so a service or macro return type appears as the result part shows the step.
	 * The context menu is registered again because the result viewer can differ after show.
	 */
	protected void showActionStepResult(TraceStep actionStep) {
		/* display the section title with/without return type */
		computeResultSectionTitle(actionStep);
		resultPart.show(actionStep, toolKit);
		if (resultPart.getTextViewer() != null) {
			configureContextMenu(MENU_RESULT_VIEWER, resultPart.getTextViewer());
		}
	}

	/**
	 * Rows are built with a "current" row for the step's object first, then each instance paired
	 * with the declaration at the same position. Two instances give current, decl0/inst0 and
	 * decl1/inst1. Declarations must be at least as many as instances.
	 */
	protected void showActionStepParams(EObject current, Collection<?> parameterInstances, List<ManageableAction.Parameter> parameterDeclarations, Project project) {
		
		List<TraceActionStep.ParameterMap> inputParams = new ArrayList<TraceActionStep.ParameterMap>();
		//add current object
		inputParams.add(new TraceActionStep.ParameterMap(new ManageableAction.Parameter("current", TypeKind.ObjectType.OBJECT), current));

		int index = 0;
		for (Object parameterInstance : parameterInstances) {
			TraceActionStep.ParameterMap parameter = new TraceActionStep.ParameterMap(parameterDeclarations.get(index++),parameterInstance);
			inputParams.add(parameter);
		}
		
		// The project is set before the input so value labels are rendered with it; path steps
		// pass null.
		paramValueLabelProvider.setProject(project);
		variablesViewer.setInput(inputParams);
	}

	/**
	 * Collapsing leaves sectionsExpanded untouched, so the user's choices survive. Expanding
	 * restores them only when the previous step was a root step, a trace or nothing, which are the
	 * cases that collapsed them. Between action or path steps the current layout is kept.
	 */
	protected void expandFormSections(boolean expanded) {
		if (!expanded) {
			for (int i = 0; i < sections.length; i++) {
				if (sectionsExpanded[i]) {
					sections[i].setExpanded(expanded);
				}
			}
		} else {
			// setInput calls this before updating stepDisplayed, so the type tested here is that
			// of the previous input.
			if (stepDisplayed instanceof TraceRootStep || stepDisplayed instanceof GenerationTrace || stepDisplayed == null) {
				for (int i = 0; i < sections.length; i++) {
					sections[i].setExpanded(sectionsExpanded[i]);
				}
			}
		}
	}

	/**
	 * The body is shown only when the traces tree view is open on this page and has a non-empty
	 * selection. The tree's selection is then set again to the same value; otherwise the body is
	 * cleared with the information message.
	 */
	protected void showFormBody() {
		ITracesTreeView tracesTreeView = (ITracesTreeView) getSite().getPage().findView("com.mia.studio.generation.ui.jface.TracesTreeView");
		if (tracesTreeView != null && !tracesTreeView.getSelection().isEmpty()) {
			setFormBodyVisible(true);
			tracesTreeView.setSelection(tracesTreeView.getSelection());
		} else {
			setFormBodyVisible(false);
		}
	}

	/**
	 * Unlinking stops following the tree but leaves the last step on screen; relinking adds a
	 * listener and re-syncs with the tree.
	 */
	public void linkWithTracesTree(boolean linked) {
		if (linked) {
			installTreeStepSelectionListener();
			showFormBody();
		} else {
			if (null != fSelectionListenerReg) {
				fSelectionListenerReg.unregister();
				fSelectionListenerReg = null;
			}
		}
	}

	/**
	 * The selection must be structured with a non-null first element; the listener filters out
	 * empty ones. Selecting the step already displayed only makes the sash visible again.
	 */
	public void browseSelectedStep(ISelection selection) {
		if (!getParentContainer().isVisible()) {
			getParentContainer().setVisible(true);
		}
		Object data = ((IStructuredSelection) selection).getFirstElement();
		if (!data.equals(stepDisplayed)) {
			setInput(data);
		}
	}

	/**
	 * Root steps get a plain result title, collapsed sections and a disabled sash. Action and path
	 * steps fill all three sections. A GenerationTrace only updates the header.
	 */
	@Override
	public void setInput(Object input) {
		/* set header of displayed step */
		setHeaderTraceStep(input);
		if (input instanceof TraceRootStep) {
			computeResultSectionTitle(null);
			expandFormSections(false);
			getParentContainer().setEnabled(false);
		} else if (input instanceof TraceActionStep) {
			TraceActionStep step = (TraceActionStep) input;
			getParentContainer().setEnabled(true);
			// The project is reached through the action's package.
			showActionStepParams(step.getObject(), step.getParameters(), Arrays.asList(step.getAction().getParameters()), step.getAction().getPackage().getProject());
			showActionStepScript(step.getAction(), step.getAction().getSource(), step instanceof ScriptStep);
			showActionStepResult(step);
			expandFormSections(true);
		} else if (input instanceof PathStep) {
			PathStep step = (PathStep) input;
			getParentContainer().setEnabled(true);
			// Path steps have no parameters beyond the current object and no project.
			showActionStepParams(step.getObject(), Collections.emptyList(), Collections.emptyList(), null);
			showActionStepScript(null, step.getName(), true);
			showActionStepResult((PathStep) input);
			expandFormSections(true);
		}
		// Updated last so expandFormSections above still sees the previous step.
		stepDisplayed = input;

	}

	/**
	 * Builds the result section title. Null or erroneous steps keep the base title
	 * TraceStepView_2.
	 */
	private void computeResultSectionTitle(TraceStep actionStep) {
		String title = Messages.TraceStepView_2;
		

		// For a service whose return meta name is Class and that returned a List of 3 objects, the
		// title becomes "base (List<Class>, 3)". A Set gives "Set<Class>, 3", an array gives
		// "Class[], 3", and any other return class gives just "Class".
		if (actionStep != null && !actionStep.hasError()) {
			if (actionStep instanceof ServiceStep) {
				ServiceStep serviceStep = (ServiceStep) actionStep;
				MacroService service = (MacroService) serviceStep.getAction();
				String returnType = service.getReturnMeta().getMetaObjectUnambiguousName();
				String type = returnType;
				Class<?> svcReturnType = serviceStep.getReturnType();
				if (svcReturnType != null) {
					if (List.class.isAssignableFrom(svcReturnType)) {
						type = new StringBuilder("List<").append(returnType).append(">, ").append(serviceStep.getReturnedObjects().size()).toString();
					} else if (Set.class.isAssignableFrom(svcReturnType)) {
						type = new StringBuilder("Set<").append(returnType).append(">, ").append(serviceStep.getReturnedObjects().size()).toString();
					} else if (svcReturnType.isArray()) {
						type = new StringBuilder(String.valueOf(returnType)).append("[], ").append(serviceStep.getReturnedObjects().size()).toString();
					}
				}
				title = MessageFormat.format("{0} ({1})", title, type);
			} else if (actionStep instanceof MacroStep) {
				MacroStep macroStep = (MacroStep) actionStep;
				Macro macro = (Macro) macroStep.getAction();
				String returnType = macro.getReturnType().toString();
				title = MessageFormat.format("{0} ({1})", title, returnType);
			}
		}

		sections[2].setText(title);
		// Toggling expansion twice ends in the state the result section had before.
		sections[2].setExpanded(!sections[2].isExpanded());
		sections[2].setExpanded(!sections[2].isExpanded());
	}

	/**
	 * Keeps the link toggle command's state in line with the view; the command must define the
	 * standard toggle state, or getState returns null here.
	 */
	public void setStateLinkWithTracesTree(boolean state) {
		final ICommandService service = getSite().getService(ICommandService.class);
		final Command c = service.getCommand("com.mia.studio.generation.ui.jface.commands.LinkWithTracesTreeView");
		c.getState("org.eclipse.ui.commands.toggleState").setValue(state);
	}

	/**
	 * Weights are shares of 1000 as read from SashForm. The passed array is written in place and
	 * returned. On collapse, the toggled section gets 40, and each other section at 333 goes to
	 * 480 while one at 480 goes to 920. Any other values, such as after a manual sash drag, stay
	 * unchanged.
	 */
	protected static int[] computeSectionWeight(int sectionIndex, boolean state, int[] oldWeights) {

		int[] newWeights = oldWeights;
		if (!state) {
			for (int i = 0; i < oldWeights.length; i++) {
				if (i == sectionIndex) {
					newWeights[i] = 40;
				} else {
					if (oldWeights[i] == 333) {
						newWeights[i] = 480;
					} else if (oldWeights[i] == 480) {
						newWeights[i] = 920;
					}
				}
			}
		} else {
			// On expand, three cases are told apart by the other two weights: both at 333, both at
			// 480 (only this one was collapsed), or one at 920 (only that one was open).
			switch (sectionIndex) {
			// {40,480,480} returns to {333,333,333}. {40,40,920} becomes {480,40,480} through the
			// last branch, since weight 1 is not 920.
			case 0: {
				/*
				 * others evenly sized: section 0 gets 920, the others 40
				 */
				if (oldWeights[1] == 333 && oldWeights[2] == 333) {
					newWeights[sectionIndex] = 920;
					newWeights[1] = 40;
					newWeights[2] = 40;
				} else if (oldWeights[1] == 480 && oldWeights[2] == 480) {

					newWeights[sectionIndex] = 333;
					newWeights[1] = 333;
					newWeights[2] = 333;
				} else {
					newWeights[sectionIndex] = 480;
					if (oldWeights[1] == 920)
						newWeights[1] = 480;
					else
						newWeights[2] = 480;
				}
			}
				break;
			// Same cases as section 0, with sections 0 and 2 as the others.
			case 1: {
				if (oldWeights[0] == 333 && oldWeights[2] == 333) {
					newWeights[sectionIndex] = 920;
					newWeights[0] = 40;
					newWeights[2] = 40;
				} else if (oldWeights[0] == 480 && oldWeights[2] == 480) {

					newWeights[sectionIndex] = 333;
					newWeights[0] = 333;
					newWeights[2] = 333;
				} else {
					newWeights[sectionIndex] = 480;
					if (oldWeights[0] == 920)
						newWeights[0] = 480;
					else
						newWeights[2] = 480;
				}
			}
				break;
			// Same cases as section 0, with sections 0 and 1 as the others.
			case 2: {
				if (oldWeights[1] == 333 && oldWeights[0] == 333) {
					newWeights[sectionIndex] = 920;
					newWeights[0] = 40;
					newWeights[1] = 40;
				} else if (oldWeights[1] == 480 && oldWeights[0] == 480) {

					newWeights[sectionIndex] = 333;
					newWeights[1] = 333;
					newWeights[0] = 333;
				} else {
					newWeights[sectionIndex] = 480;
					if (oldWeights[1] == 920)
						newWeights[1] = 480;
					else
						newWeights[0] = 480;
				}
			}

			break;
			default:
				break;
			}
		}
		return newWeights;
	}

	public Composite getParentContainer() {
		return parentContainer;
	}

	public Form getForm() {
		return form;
	}

	public SourceViewer getScriptViewer() {
		return scriptViewer;
	}

	/**
	 * Null when there is no result part or it has no viewer yet.
	 */
	public TextViewer getScriptResultViewer() {
		TextViewer viewer = null;
		if (resultPart != null)
			viewer = resultPart.getTextViewer();

		return viewer;

	}

	public Object getTraceStepDisplayed() {
		return stepDisplayed;
	}

	public void hightlightResultRegion(int offset, int length) {
		if (resultPart != null) {
			resultPart.highlightRegion(offset, length);
		}
	}

	public void hideHighlightedRegion() {
		if (resultPart != null) {
			resultPart.hideHighlightedRegion();
		}
	}

	/**
	 * Returns -1 when no result viewer exists.
	 */
	public int getResultCaretOffset() {
		int offset = -1;

		if (resultPart != null) {
			TextViewer viewer = resultPart.getTextViewer();

			if (viewer != null) {
				offset = viewer.getTextWidget().getCaretOffset();
			}
		}
		return offset;
	}

	/**
	 * Falls back to the empty text selection, so callers never get null. The viewer's selection
	 * must be a TextSelection.
	 */
	public ITextSelection getResultSelection() {
		Object o = null;
		if (resultPart != null) {
			TextViewer viewer = resultPart.getTextViewer();

			if (viewer != null) {
				o = (TextSelection) viewer.getSelection();
			}
		}
		if (o == null) {
			o = TextSelection.emptySelection();
		}

		return (ITextSelection) o;
	}

	public IDocument getResultDocument() {
		IDocument document = null;
		if (resultPart != null) {
			TextViewer viewer = resultPart.getTextViewer();
			if (viewer != null) {
				document = viewer.getDocument();
			}
		}
		return document;
	}

	public IDocument getScriptDocument() {
		IDocument document = null;
		if (scriptViewer != null) {
			document = scriptViewer.getDocument();
		}
		return document;
	}

	/**
	 * Returns -1 only before createPartControl has built the script viewer.
	 */
	public int getScriptCaretOffset() {
		int offset = -1;

		if (scriptViewer != null) {

			offset = scriptViewer.getTextWidget().getCaretOffset();

		}
		return offset;

	}

	/**
	 * Both whitespace toggles do nothing when their viewer has not been built.
	 */
	public void actionShowResultWhitespaceCharacters(boolean show) {
		if (resultPart != null) {
			TextViewer viewer = resultPart.getTextViewer();
			if (viewer != null) {
				ShowWhitespacesHandler.update(viewer, show);
			}
		}
	}

	public void actionShowScriptWhitespaceCharacters(boolean show) {
		if (scriptViewer != null) {
			ShowWhitespacesHandler.update(scriptViewer, show);
		}
	}

	/**
	 * Comes from the result part, so it can differ from getTraceStepDisplayed. Root steps and
	 * traces never reach resultPart.show, so this keeps returning the last action or path step.
	 */
	public TraceStep getStepDisplayed() {
		TraceStep step = null;
		if (resultPart != null) {
			step = resultPart.getStep();
		}
		return step;
	}

}
