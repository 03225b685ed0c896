package com.mia.studio.generation.ui.jface.internal.view.tracestree;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.part.PartAdapter;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.history.GenerationHistoryContributionItemsFactory;
import com.mia.studio.generation.ui.jface.internal.view.results.GenerationResultsView;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.ITraceStepViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.operations.ExportTracesXMLFormatOperation;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestree.TracesTreeContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestree.TracesTreeLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestree.utils.TracesTreeTracer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.part.ViewPart;

import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceActionStepContainer;
import scriptor.generic.trace.TraceStep;

/**
 * <p>
 * Display recursive trace steps list of the generated scenario steps.
 * Implements IGenerationHistoryManager to allow display a list of the last generations.
 * </p>
 * 
 */
public class TracesTreeView extends ViewPart implements ITracesTreeView, PropertyChangeListener {

	private final IPartListener2 partListener = new PartAdapter() {

		@Override
		public void partVisible(final IWorkbenchPartReference partRef) {
			// Fires for any part that becomes visible; only this view's own id triggers opening
			// the trace step view, and the listener then removes itself so this happens once.
			final boolean traceStepViewIsHidden = partRef.getId().equalsIgnoreCase(ITracesTreeView.VIEW_ID);
			if (traceStepViewIsHidden) {
				ITraceStepViewFactory.INSTANCE.openView(true);
				getSite().getPage().removePartListener(getPartListener());
			}
		}

		@Override
		public void partInputChanged(final IWorkbenchPartReference partRef) {
			// uninteresting
		}
	};

	private TreeViewer viewer;

	private Map<String, List<GenerationTrace>> viewerTracesInputs;

	private int historyStackCapacity;

	private String currentViewerTracesInputId;

	private static final String CURRENT_VIEWER_INPUT = "currentViewerTracesInputId";

	/**
	 * Static so the last displayed input outlives the view instance and can be restored when the
	 * view is created again.
	 */
	private static List<GenerationTrace> viewerOldInput;

	private MenuManager tracesTreeViewerMenuManager;

	private TracesTreeTracer tracer;

	/**
	 * Constructor
	 */
	public TracesTreeView() {}

	@Override
	public void setFocus() {}

	/**
	 * Builds the traces tree viewer, its context menu and its listeners.
	 */
	@Override
	public void createPartControl(final Composite parent) {

		// Create a map of viewer input objects
		// Container of the tree model input elements
		viewerTracesInputs = new LinkedHashMap<String, List<GenerationTrace>>();

		// Retrieve Generation history stack capacity
		setHistoryStackCapacity();

		// Tree widget creation
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		// Register a label and content provider for the viewer
		viewer.setContentProvider(new TracesTreeContentProvider());
		viewer.setLabelProvider(new TracesTreeLabelProvider());

		// Level 2 shows the generation items together with their direct children when the input is
		// set.
		viewer.setAutoExpandLevel(2);

		tracer = new TracesTreeTracer(this);

		// Restore must come after the content and label providers are set, since setInput needs
		// them to build the tree.
		if (viewerOldInput != null) {

			// Restore the tree model
			restoreViewerInput();
		}

		// Apply a listener on the viewer that display step related logs
		viewer.getTree().addListener(SWT.MouseDoubleClick, new Listener() {

			@Override
			public void handleEvent(final Event event) {

				final Object data = ((IStructuredSelection) getViewer().getSelection()).getFirstElement();

				if (data instanceof TraceActionStepContainer) {
					doActionBrowseCurrentScript((TraceActionStepContainer) data);
				} else if (data instanceof ScenarioStep) {
					doActionBrowseCurrentScenario((ScenarioStep) data);
				}

			}
		});

		// Apply a listener on the viewer that will notify all the listeners if selection change occurs;
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				ITracesSelectionManager.INSTANCE.notifyChange(event);
			}
		});

		// Create the context menu associated with the tree viewer
		tracesTreeViewerMenuManager = new MenuManager();

		createPopupMenu(viewer.getControl(), tracesTreeViewerMenuManager);
		registerPopupMenu(ITracesTreeView.VIEW_ID, tracesTreeViewerMenuManager, viewer);

		tracesTreeViewerMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				// When the selection mixes element classes or is empty, all contributions are
				// removed so the context menu appears empty.
				if (showMenu(getViewer())) {} else {
					manager.removeAll();
					manager.update(true);
				}
			}
		});

		// Register the viewer part to allow selection notification
		getSite().setSelectionProvider(viewer);
		// The part listener lets the trace step view be opened once this view first becomes
		// visible.
		getSite().getPage().addPartListener(partListener);

		// Add a listener on the results view
		// Links the results view input with the traces tree view
		GenerationResultsView.addListener(this);

		// Guarantees the link variable and the state of the command are corresponding
		setStateLinkWithResultsView(true);
	}

	/**
	 * Builds the popup menu.
	 * 
	 * @param control
	 *            The control.
	 */
	private static final Menu createPopupMenu(final Control control, final MenuManager menuManager) {

		final Menu menu = menuManager.createContextMenu(control);
		control.setMenu(menu);

		// Remove-all-when-shown lets the menu be rebuilt from registered contributions every time
		// it opens.
		menuManager.setRemoveAllWhenShown(true);
		return menu;
	}

	/**
	 * Registers a popup menu.
	 * 
	 * @param id
	 *            The id.
	 * @param menuManager
	 *            The menu manager.
	 * @param selectionProvider
	 *            The selection provider.
	 */
	private final void registerPopupMenu(final String id, final MenuManager menuManager,
			final ISelectionProvider selectionProvider) {

		getSite().registerContextMenu(id, menuManager, selectionProvider);
	}

	/**
	 * Execute a command when its ID and its parameters are set
	 * 
	 * @param commandId
	 *            : command ID as a String
	 */
	private void executeCommand(final String commandId, final Event commonParam) {
		try {
			final IHandlerService handlerService = getSite().getService(IHandlerService.class);
			handlerService.executeCommand(commandId, commonParam);
		} catch (final Exception ex) {
			// Any failure to run the command, including a missing handler, is rethrown unchecked
			// to the caller.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * 
	 * Ask to generate steps to export in a XML formatted file
	 * 
	 * @param tracesToExport
	 *            : List of traces step to export in the file
	 * 
	 * @param fileName
	 *            : name of the file
	 */
	@Override
	public void doActionExportTracesXMLFormat(final List<TraceStep> tracesToExport, final String fileName) {

		final Shell shell = getViewSite().getShell();

		try {
			final ExportTracesXMLFormatOperation exportOperation =
					new ExportTracesXMLFormatOperation(shell,
							tracesToExport,
							IScriptorFactory.INSTANCE.getScriptor(),
							fileName,
							tracer.getGenerationManager());
			exportOperation.run(new NullProgressMonitor());
		} catch (final InvocationTargetException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		} catch (final InterruptedException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		} catch (final CoreException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
	}

	@Override
	public void doActionBrowseCurrentScript(final TraceStep tobrowse) {

		final Event commonParam = new Event();
		commonParam.item = getViewer().getTree();

		// Expanding the parent first makes the step's tree item exist, so the following
		// setSelection can select and reveal it.
		viewer.expandToLevel(tobrowse.getParent(), 1);
		viewer.setSelection(new StructuredSelection(tobrowse));

		// Activating the view makes the handler service resolve the command against this view's
		// selection.
		getViewSite().getWorkbenchWindow().getActivePage().activate(this);

		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentScript", commonParam);
	}

	@Override
	public void doActionBrowseCurrentResult(final TraceActionStep tobrowse) {

		final Event commonParam = new Event();
		commonParam.item = getViewer().getTree();

		viewer.expandToLevel(tobrowse.getParent(), 1);
		viewer.setSelection(new StructuredSelection(tobrowse));

		getViewSite().getWorkbenchWindow().getActivePage().activate(this);

		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentResult", commonParam);
	}

	@Override
	public void doActionBrowseCurrentObject(final TraceStep tobrowse) {

		final Event commonParam = new Event();
		commonParam.item = getViewer().getTree();

		viewer.expandToLevel(tobrowse.getParent(), 1);
		viewer.setSelection(new StructuredSelection(tobrowse));

		getViewSite().getWorkbenchWindow().getActivePage().activate(this);

		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentObject", commonParam);
	}

	@Override
	public void doActionBrowseCurrentScenario(final ScenarioStep tobrowse) {

		final Event commonParam = new Event();
		commonParam.item = getViewer().getTree();

		viewer.expandToLevel(tobrowse.getParent(), 1);
		viewer.setSelection(new StructuredSelection(tobrowse));

		getViewSite().getWorkbenchWindow().getActivePage().activate(this);

		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentScenario", commonParam);
	}

	@Override
	public void doActionBrowseCurrentTraceStep(final TraceStep tobrowse) {

		final Event commonParam = new Event();

		commonParam.item = getViewer().getTree();

		viewer.expandToLevel(tobrowse.getParent(), 1);
		viewer.setSelection(new StructuredSelection(tobrowse));

		getViewSite().getWorkbenchWindow().getActivePage().activate(this);

		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseCurrentTraceStep", commonParam);
	}

	@Override
	public void dispose() {

		// The tracer is unregistered before the part is disposed; this assumes createPartControl
		// ran and created it.
		tracer.unregisterTracer();
		GenerationResultsView.removeListener(this);
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	/**
	 * Get the status of the selection: true if it is a structured selection to show the actions
	 * 
	 * @param viewer
	 *            : viewer on which we work
	 * @return : true if the selection is not empty and all its elements are of the same class
	 */
	public boolean showMenu(final TreeViewer viewer) {

		boolean generationIsRecent = true;

		// Check if the selection is empty
		if (viewer.getSelection().isEmpty()) {
			generationIsRecent = false;
		}

		// Check if we have one script only or activity or...
		else if (viewer.getSelection() instanceof IStructuredSelection) {

			final IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
			final Iterator<Object> iter = selection.iterator();
			// The selection is known to be non-empty at this point, so next() has an element. The
			// menu is shown only when every selected element has exactly the same class as the
			// first.
			final Object initial = iter.next();
			while (iter.hasNext()) {
				final Object current = iter.next();
				if (!current.getClass().equals(initial.getClass())) {
					generationIsRecent = false;
					break;
				}
			}
		}
		return generationIsRecent;
	}

	@Override
	public TraceStep getRootStepDisplayed() {
		TraceStep root = null;
		if (viewer != null && viewer.getInput() != null) {
			// Assumes the input is a non-empty List of GenerationTrace; an empty list throws here.
			root = ((List<GenerationTrace>) viewer.getInput()).get(0).getRootStep();
		}
		return root;
	}

	/**
	 * Save the traces input to restore when the view is created again
	 * 
	 * @param old
	 *            : List<GenerationTrace>
	 */
	public static void setViewerOldInput(final List<GenerationTrace> old) {
		TracesTreeView.viewerOldInput = old;
	}

	/**
	 * @return the viewer
	 */
	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Get the list of the root subitem and their subitem displayed on the treeViewer
	 * 
	 * @return : list of elements displayed on the treeViewer
	 */
	@Override
	public List<TraceStep> getRootStepItemsDisplayed() {
		final List<TraceStep> subSteps = new ArrayList<TraceStep>();
		// Expanding to level 3 forces creation of the tree items for generation, root step and its
		// children, since lazily built items would otherwise be missing. Throws when the tree has
		// no items.
		getViewer().expandToLevel(3);
		final TreeItem generationStep = getViewer().getTree().getItems()[0];
		if (generationStep.getItemCount() > 0) {
			// root step
			final TreeItem rootStep = generationStep.getItems()[0];

			// list all first level subitems
			final TreeItem[] items = rootStep.getItems();
			for (final TreeItem item : items) {
				subSteps.add((TraceStep) item.getData());
			}
			return subSteps;
		}
		return subSteps;
	}

	/**
	 * @return the selection
	 */
	@Override
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	@Override
	public TraceStep getStepSelected() {
		Object selectedObject = null;
		if (getSelection() instanceof IStructuredSelection) {
			selectedObject = ((IStructuredSelection) getSelection()).getFirstElement();
		}
		return (TraceStep) selectedObject;
	}

	/**
	 * @param selection
	 *            the selection to set
	 */
	@Override
	public void setSelection(final ISelection selection) {
		viewer.setSelection(selection, true);
	}

	/**
	 * @return the partListener
	 */
	public IPartListener2 getPartListener() {
		return partListener;
	}

	/**
	 * Gets the current displayed viewer input id
	 * 
	 * @return a String object <code>String</code> or null
	 */
	public String getCurrentViewerTracesInputId() {
		return currentViewerTracesInputId;
	}

	/**
	 * Restore the tree input with the saved traces input.
	 * 
	 */
	private void restoreViewerInput() {
		if (viewerOldInput != null) {
			viewer.setInput(viewerOldInput);
		}
	}

	@Override
	public void addGeneration(final String traceId, final List<?> content) {
		// LinkedHashMap keeps insertion order, which gives both eviction and next-generation
		// navigation their order. Re-adding an existing id replaces the content but keeps its
		// original position.
		viewerTracesInputs.put(traceId, (List<GenerationTrace>) content);
		// Example: with capacity 5, adding a sixth id evicts the id that the history factory
		// reports as oldest.
		if (viewerTracesInputs.size() > historyStackCapacity) {
			viewerTracesInputs.remove(GenerationHistoryContributionItemsFactory.getOldestGeneration());
		}
		// Add item to the stack (remove the older one if number > historyStackCapacity)
		GenerationHistoryContributionItemsFactory.addGenerationId(traceId, historyStackCapacity);
	}

	/**
	 * Remove all the generation traces displayed on the tracesTreeView
	 */
	@Override
	public void removeAllGenerations() {
		GenerationHistoryContributionItemsFactory.clearGenerationHistory();
		viewerTracesInputs.clear();
	}

	/**
	 * set the input of the tracesTreeView by using a Traces step ID and its content
	 * 
	 * @param viewerInputId
	 *            : ID of the trace step to display
	 * @param newGeneration
	 *            : boolean indicating if the result is a new generation or an old one
	 */
	@Override
	public void setViewerInput(final String viewerInputId, boolean newGeneration) {
		if (viewerInputId != null) {
			final List<GenerationTrace> traces = viewerTracesInputs.get(viewerInputId);
			if (traces != null) {
				currentViewerTracesInputId = viewerInputId;
				// The input update runs later on the UI thread, so currentViewerTracesInputId
				// changes at once while the tree changes afterwards; the view may be disposed by
				// then, hence the check.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						if (!getViewer().getControl().isDisposed()) {
							getViewer().setInput(traces);
							TracesTreeView.setViewerOldInput(traces);
							setContentDescription(getCurrentViewerTracesInputId());

							// Only for a new generation
							if (newGeneration) {
								linkTraceStepView();
								linkWithResultsView(true);
								setStateLinkWithResultsView(true);
							}
						}
					}
				});
			}
		} else {
			// A null id clears the tree synchronously on the calling thread.
			getViewer().setInput(null);
			// Set the content description
			setContentDescription("No generation traces to display at this time");
		}
	}

	/**
	 * Display the selected generation defined by the method parameters and notify the results view that
	 * a new tracesTree view input was set.
	 * 
	 * @param generationID
	 *            : String
	 */
	@Override
	public void displaySelectedGeneration(final String generationID) {

		setViewerInput(generationID, false);

		// Notify the Results view
		for (final PropertyChangeListener l : listeners) {
			l.propertyChange(new PropertyChangeEvent(this, CURRENT_VIEWER_INPUT, null, currentViewerTracesInputId));
		}
	}

	/**
	 * Display the next generation displayed on the generation history stack.
	 * Calling this method also notifies the results view of the current generation change
	 * so if results view is linked to the traces tree view and the current generation change,
	 * results view will be updated and will be linked with the traces view.
	 */
	@Override
	public void displayNextGeneration() {

		// obtain a list of traces ID currently displayed in the generation history
		final List<String> generationsId = new ArrayList<String>(viewerTracesInputs.keySet());
		// Wraps around: with ids [a,b,c] and c current, index 2 is the last, so a is shown next.
		// An unknown current id gives -1, so the first id is shown. An empty history makes get(0)
		// throw.
		final int currentViewerInputIndex = generationsId.indexOf(currentViewerTracesInputId);

		if (currentViewerInputIndex < generationsId.size() - 1) {
			setViewerInput(generationsId.get(currentViewerInputIndex + 1), false);
		} else {
			setViewerInput(generationsId.get(0), false);
		}

		// Notify the Results view
		for (final PropertyChangeListener l : listeners) {
			l.propertyChange(new PropertyChangeEvent(this, CURRENT_VIEWER_INPUT, null, currentViewerTracesInputId));
		}
	}

	/**
	 * Property Change support.
	 * Listeners notified of the changes of tracesTree view input.
	 * Used for linking tracesTreeView with results view
	 */
	private static List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/**
	 * Property change support. Adds a new PropertyChangeListener.
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public static void addListener(final PropertyChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Property change support. Remove a PropertyChangeListener.
	 * 
	 * @param l
	 *            The listener to remove
	 */
	public static void removeListener(final PropertyChangeListener l) {
		listeners.remove(l);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		final Object newValue = evt.getNewValue();
		if (newValue != null) {
			// Input changes coming from the results view are never treated as a new generation, so
			// they do not relink views.
			setViewerInput(newValue.toString(), false);
		}

	}

	@Override
	public void linkWithResultsView(final boolean link) {

		final IViewPart resultsViewPart =
				getSite().getPage().findView("com.mia.studio.generation.ui.jface.GenerationResultsView");
		if (resultsViewPart != null) {
			if (link) {
				// Add results view as listener of the traces tree view
				if (!listeners.contains(resultsViewPart)) {
					addListener((PropertyChangeListener) resultsViewPart);
				}
				// Add TracesTree view as listener of resultView
				if (!GenerationResultsView.containsListener(this)) {
					GenerationResultsView.addListener(this);
				}
				setViewerInput(((GenerationResultsView) resultsViewPart).getCurrentViewerInputId(), false);
			} else {
				removeListener((PropertyChangeListener) resultsViewPart);
				GenerationResultsView.removeListener(this);
			}
		}
	}

	@Override
	public void setStateLinkWithResultsView(final boolean newState) {
		final ICommandService commandService = getSite().getService(ICommandService.class);
		final Command command =
				commandService
						.getCommand("com.mia.studio.generation.ui.jface.commands.LinkWithResultsView");
		final State state = command.getState(RegistryToggleState.STATE_ID);
		boolean modifiableState = newState;
		// Only updates the toggle state shown by the command; listener registration is done
		// separately by linkWithResultsView.
		state.setValue(modifiableState);

	}

	@Override
	public void setHistoryStackCapacity() {

		// Retrieve Generation history stack capacity from plugin preferences
		int capacity;

		capacity =
				GenerationUiJfacePlugin.getDefault().
						getPreferenceStore().
						getInt("historyStackCapacity");
		// A stored value of 0 is taken as unset and replaced by the preference default.
		if (capacity == 0) {
			// If capacity = 0 obtain the default setting value
			capacity =
					GenerationUiJfacePlugin.getDefault().
							getPreferenceStore().
							getDefaultInt("historyStackCapacity");
		}

		historyStackCapacity = capacity;
	}

	/**
	 * Link trace step view with tracesTree view using a command
	 */
	public void linkTraceStepView() {
		IViewPart traceStepPart = getViewSite().getPage().findView("com.mia.studio.generation.ui.jface.TraceStepView");
		if (traceStepPart != null) {
			final ICommandService commandService = getSite().getService(ICommandService.class);
			final Command command =
					commandService.getCommand("com.mia.studio.generation.ui.jface.commands.LinkWithTracesTreeView");
			final State state = command.getState(RegistryToggleState.STATE_ID);
			// The toggle is forced to false before the command runs, so a toggle handler will
			// switch it to linked.
			state.setValue(Boolean.FALSE);
			try {
				final IHandlerService handlerService = getSite().getService(IHandlerService.class);
				handlerService.executeCommand(command.getId(), new Event());
			} catch (final Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
