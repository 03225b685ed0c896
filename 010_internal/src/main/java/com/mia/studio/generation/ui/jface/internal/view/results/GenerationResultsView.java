/*
 * Shows generation results in a tree inside a workbench view and keeps a bounded history of
 * earlier generation inputs, keyed by id. addGeneration stores each result list in an
 * insertion-ordered map. setViewerInput picks one list by id and loads it into the viewer on the
 * UI thread, and displayNextGeneration and displaySelectedGeneration move through that history and
 * tell the registered listeners the new current id. Grouping by status replaces the Results
 * content's list with a regrouped list while keeping the ungrouped list and the viewer comparator
 * so both can be put back. The context menu is rebuilt on every show, and the browse methods that
 * take a result select it, activate the view and run a workbench command; init runs before
 * createPartControl, which must run before anything that reads the viewer or its label provider.
 */
package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.history.GenerationHistoryContributionItemsFactory;
import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;
import com.mia.studio.generation.ui.jface.internal.view.results.handlers.BrowseResultFileHandler;
import com.mia.studio.generation.ui.jface.internal.view.results.handlers.BrowseTraceStepHandler;
import com.mia.studio.generation.ui.jface.internal.view.results.handlers.ShowFileResultOverviewHandler;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.TracesTreeView;
import com.mia.studio.generation.ui.jface.internal.viewers.results.ResultLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.results.ResultLabelProvider.ViewMode;
import com.mia.studio.generation.ui.jface.internal.viewers.results.ResultsContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.FileResultComparator;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent.Kind;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultsTracer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.State;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.Alert;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.FileResult;

/**
 * Receives history changes from the traces tree view through propertyChange, and reports its own
 * current-input changes to a static listener list.
 */
public class GenerationResultsView extends ViewPart implements IGenerationResultsView, PropertyChangeListener {
	
	/**
	 * Static, so the last input set outlives a closed view; a new instance loads it again in
	 * createPartControl through restoreViewerInput.
	 */
	private static List<ResultContent> viewerOldInput;
	/**
	 * Map containing results view viewer's inputs
	 */
	private Map<String, List<ResultContent>> viewerResultsInputs;
	/**
	 * Maximum capacity for results view input's history stack
	 */
	private int historyStackCapacity;
	/**
	 * Focused viewer input id
	 */
	private String currentViewerInputId;
	/**
	 * Properties id corresponding to viewer current input id
	 */
	private static final String CURRENT_VIEWER_INPUT = "currentViewerInputId"; //$NON-NLS-N$
	
	/**
	 * Generation directory of the first ResultContent of the input last chosen in setViewerInput;
	 * static, and passed to FileResultComparator when grouped lists are sorted.
	 */
	private static String generationPath;
	
	private TreeViewer viewer;
	private ResultsTracer tracer;
	private MenuManager menuManager;
	/**
	 * Toggle state of the Sort command; isSorted reads it, and init resets it to false each time a
	 * view is created.
	 */
	private State sorted;
	private boolean grouped;
	/**
	 * Ungrouped list of groupedContent, kept so that unchecking the group action can put it back.
	 */
	private List<GenerationResult> oldResults;
	/**
	 * Comparator the viewer held when grouping started while sorted; restored on ungrouping
	 * because grouping sets the viewer comparator to null.
	 */
	private ViewerComparator oldComparator;
	/**
	 * ResultContent whose list was last replaced by a grouped list.
	 */
	private ResultContent groupedContent;

	/**
	 * These actions are created anew in populateContextMenu, so they stay null until the menu is
	 * first shown or a display or group method is called.
	 */
	private Action actionGrpByStatus;
	private Action actionRelativePath;
	private Action actionFullPath;
	private Action actionFileName;
		
	/**
	 * Properties listeners collection.
	 */
	private static List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	
	
	/**
	 * The constructor.
	 */
	public GenerationResultsView() 
	{
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		// Read before any generation can be added, since addGeneration compares the map size
		// against this capacity.
		setHistoryStackCapacity();
		
		// Gets the sort toggle state and resets it
		sorted = getCommandSort().getState("org.eclipse.ui.commands.toggleState");
		// A new view starts unsorted, whatever value the command's state kept from an earlier
		// view.
		sorted.setValue(Boolean.FALSE);
		
		// initializes the grouping status
		grouped = false;
		
		// initializes the tracer
		tracer = new ResultsTracer(this);
		
		// Insertion-ordered, so displayNextGeneration steps through generations in the order they
		// were added; putting an existing id again keeps its first position.
		viewerResultsInputs = new LinkedHashMap<String, List<ResultContent>>();
		
		// Adds the view as a property listener on traces tree view inputs history changes
		TracesTreeView.addListener(this);
		
		super.init(site);
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) 
	{
		// SWT.MULTI allows several selected elements, which showMenu checks for mixed kinds.
		viewer = new TreeViewer(parent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
		viewer.setContentProvider(new ResultsContentProvider());
		viewer.setLabelProvider(new ResultLabelProvider());
		// Expands two levels whenever a new input is set.
		viewer.setAutoExpandLevel(2);
		// restores the previous viewer input
		restoreViewerInput();
		
		
		// A double-click runs the BrowseResultFile command with the raw SWT event.
		viewer.getTree().addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event event) {
				browseResultFile(event);
			}
		});
		
		viewer.getTree().addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// Only the first selected element decides whether Sort is enabled and which
				// overview is shown.
				Object selection = ((IStructuredSelection) getViewer().getSelection()).getFirstElement();
				// Disables the Alphabetic sort if CodePortion is selected
				IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
				// The Sort contribution is found by id, then its SWT ToolItem is found by
				// comparing each item's data with it, and only that widget is enabled or disabled;
				// selecting a CodePortion greys it out.
				IContributionItem contributionItem = manager.find("com.mia.studio.generation.ui.jface.commands.Sort");
				for (ToolItem item : ((ToolBarManager) manager).getControl().getItems()) {
					if (contributionItem.equals(item.getData())) {
						item.setEnabled(!(selection instanceof CodePortion));
						break;
					}
				}
				// Forces the tool bar to update after the widget change.
				manager.update(true);
				
				// shows code portion overview
				ShowFileResultOverviewHandler.showOverview(selection);
			}
		});

		
		// The listeners below give tree items a tooltip made from the alert messages of a
		// BuildFileScriptResult; clicking that tooltip selects the item.
		final Tree tree = viewer.getTree();
         
        final Display display = tree.getDisplay();
        final Shell shell = tree.getShell();
        
        // Handles the tooltip label: a click selects the stored item, fires the tree's Selection
        // listeners with it so the sort button and overview update as for a normal selection,
        // closes the tip and gives focus back to the tree; leaving the label just closes the tip.
        final Listener labelListener = new Listener() {
                public void handleEvent(Event event) {
                        Label label = (Label) event.widget;
                        Shell lShell = label.getShell();
                        switch (event.type) {
                        case SWT.MouseDown:
                                Event evnt = new Event();
                                // The item was stored on the label under the key _TREEITEM when
                                // the tip was made.
                                evnt.item = (TreeItem) label.getData("_TREEITEM");
                                tree.setSelection(new TreeItem [] {(TreeItem) evnt.item});
                                tree.notifyListeners(SWT.Selection, evnt);
                                lShell.dispose();
                                tree.setFocus();
                                break;
                        case SWT.MouseExit:
                                lShell.dispose();
                                break;
                        default:
                        	break;
                        }
                }
        };
        // Holds at most one open tip shell and its label across events.
        Listener tableListener = new Listener() {
                Shell tip = null;
                Label label = null;
                public void handleEvent(Event event) {
                        switch (event.type) {
                        case SWT.Dispose:
                        case SWT.KeyDown:
                        // A mouse move, key press or tree dispose closes any open tip; with no tip
                        // there is nothing to do.
                        case SWT.MouseMove: {
                                if (tip == null) break;
                                tip.dispose();
                                tip = null;
                                label = null;
                                break;
                        }
                        case SWT.MouseHover: {
                                // Finds the item under the hover point; text stays empty unless
                                // that item's data is a BuildFileScriptResult with alerts.
                                TreeItem item = tree.getItem(new Point(event.x, event.y));
                                String text = "";
                                if (item != null) 
                                {
                                	if(item.getData() instanceof BuildFileScriptResult)
                                	{
                                		for(Alert alert : ((BuildFileScriptResult)item.getData()).getAlerts())
                                		{
                                			// Messages are joined with line breaks: two alerts
                                			// give the first message, a newline, then the second.
                                			if(text.length() > 0)
                                				text += "\n";
                                			text += alert.getMessage();
                                		}
                                	}
                                }
                                // Empty text shows no tip, so items without alerts get none.
                                if (item != null && text.length() > 0) {
                                		// A tip still open is disposed first so that only one
                                		// exists.
                                		if(tip != null && !tip.isDisposed()) {
                                			tip.dispose();
                                		}
                                        // ON_TOP, NO_FOCUS and TOOL keep the tip above the tree
                                        // without taking focus from it.
                                        tip = new Shell(shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
                                        tip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                        FillLayout layout = new FillLayout();
                                        layout.marginWidth = 2;
                                        tip.setLayout(layout);
                                        label = new Label(tip, SWT.NONE);
                                        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                        label.setData("_TREEITEM", item);
                                        label.setText(text);
                                        label.addListener(SWT.MouseExit, labelListener);
                                        label.addListener(SWT.MouseDown, labelListener);
                                        // Sized to its text and placed at the cursor location
                                        // shifted 20 pixels down.
                                        Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                        Point pt = event.display.getCursorLocation();
                                        tip.setBounds(pt.x, pt.y + 20, size.x, size.y);
                                        tip.setVisible(true);
                                }
                        }
                        // MouseHover falls through to here, which only breaks.
                        default:
                        	break;
                        
                        }
                }
        };
        
        // Registered for exactly the four event types the switch handles.
        tree.addListener(SWT.MouseHover, tableListener);
		tree.addListener(SWT.MouseMove, tableListener);
		tree.addListener(SWT.KeyDown, tableListener);
		tree.addListener(SWT.Dispose, tableListener);

        
        // bind popup menu
  		menuManager = new MenuManager("#PopupMenu");
  		// The menu widget is created once; its items are built in menuAboutToShow.
  		Menu menu = menuManager.createContextMenu(viewer.getControl());
  		viewer.getControl().setMenu(menu);
  		// Registering under the view id lets other plug-ins contribute to this menu.
  		getSite().registerContextMenu("com.mia.studio.generation.ui.jface.GenerationResultsView", menuManager, viewer);
  		// The menu is emptied before every show, so the listener must add all items again each
  		// time.
  		menuManager.setRemoveAllWhenShown(true);
  		menuManager.addMenuListener(new IMenuListener() {
  			public void menuAboutToShow(IMenuManager manager) {
  				// Items are added only for a non-empty selection of one kind whose first element
  				// is not a CodePortion; a mixed or empty selection clears the menu and updates it.
  				if (showMenu(getViewer()))
  				{
  					Object selection = ((IStructuredSelection) getViewer().getSelection()).getFirstElement();
  					if (!(selection instanceof CodePortion))
  					{
  						populateContextMenu(manager);
  					}
  				}else
  				{
  					manager.removeAll();
  					manager.update(true);
  				}
  			}
  		});
	}

	/**
	 * Adds menu contents at bind time for selection on main tree
	 * @param manager
	 */
	protected void populateContextMenu(IMenuManager manager) 
	{
		// Checkbox action: checked groups the input's Results content by status; unchecked
		// restores its saved ungrouped list and either the saved comparator or none, depending on
		// the sort toggle.
		actionGrpByStatus = new Action(Messages.GenerationResultsView_3, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				// The input is expected to be a list of ResultContent; only the first entry of
				// Kind.Results is changed.
				List<ResultContent> results = (List<ResultContent>) getViewer().getInput();
				for(ResultContent result : results) {
					if(!result.getKind().equals(Kind.Results)) {
						continue;
					}
					if(isChecked()) 
					{
						viewerGroupResultsByStatus(result);
					} else {
						// Puts back the list saved by viewerGroupResultsByStatus.
						result.setResults(getOldResults());
						setGrouped(false);
						if(isSorted()) {
							getViewer().setComparator(getOldComparator());
						}else {
							getViewer().setComparator(null);
						}
					}
					getViewer().refresh(true);
					break; // avoids looping on all resultContent since we only set
							// grouped results to the ResultContent of type RESULTS
				}
			}
		};
		
		// The action is new on each show, so its check mark is taken from the grouped flag.
		actionGrpByStatus.setChecked(isGrouped());
		
		manager.add(actionGrpByStatus);
		manager.add(new Separator());
		
		// The view mode radio items follow the group item and a separator.
		populateViewModeContextMenu(manager);
		manager.updateAll(true);
	}

	/**
	 * Populates contents of context menu at bind time
	 * @param manager 
	 */
	protected void populateViewModeContextMenu(IMenuManager manager) 
	{
		// Each radio action changes the label provider's mode and refreshes only when the mode
		// differs, so choosing the current mode does nothing.
		actionFileName = new Action(Messages.GenerationResultsView_0, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if(((ResultLabelProvider) getViewer().getLabelProvider()).getViewMode() != ViewMode.FileName) {
					setViewMode(ViewMode.FileName);
					getViewer().refresh(true);
				}
			}
		};
		
		manager.add(actionFileName);

		actionRelativePath = new Action(Messages.GenerationResultsView_1, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if(((ResultLabelProvider) getViewer().getLabelProvider()).getViewMode() != ViewMode.RelativePath) {
					setViewMode(ViewMode.RelativePath);
					getViewer().refresh(true);
				}
			}
		};

		manager.add(actionRelativePath);

		actionFullPath = new Action(Messages.GenerationResultsView_2, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if(((ResultLabelProvider) getViewer().getLabelProvider()).getViewMode() != ViewMode.FullPath) {
					setViewMode(ViewMode.FullPath);
					getViewer().refresh(true);
				}
			}
		};

		manager.add(actionFullPath);
		
		
		// Set the current state
		switch(getViewMode()) {
		case FileName:
			actionFileName.setChecked(true);
			break;
		case RelativePath:
			actionRelativePath.setChecked(true);
			break;
		default:
			actionFullPath.setChecked(true);
			break;				
		}
	}


	/**
	 * Does nothing; the focus is not passed on.
	 */
	public void setFocus() 
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() 
	{
		// unregisters the tracer
		tracer.unregisterTracer();
		// Taking the view out of the traces tree's listener list stops history events from
		// reaching a disposed view.
		TracesTreeView.removeListener(this);
		
		super.dispose();
	}
	
	/**
	 * Groups elements by status and sorts them by path if sort is set to true.
	 * @param results
	 * @param sort
	 */
	public List<GenerationResult> groupResultsByStatus(final List<GenerationResult> results, final boolean sort) 
	{
		// nb implemented groups
		int nGroups = 15;
		// Fifteen buckets, indexed 0 to 14 by getGroupResult; the comparator is built from the
		// current view mode and the static generation path.
		FileResultComparator fileComparator = new FileResultComparator(getViewMode(), generationPath);
		List<FileResult>[] groups = new ArrayList[nGroups];
		List<GenerationResult> otherResults = new LinkedList<GenerationResult>();
		
		// Each FileResult whose status has a bucket goes into it in its original order; all other
		// results, including FileResults with an unmatched status, keep their order in
		// otherResults.
		for(GenerationResult result : results) {
			if(result instanceof FileResult) {
				FileResult fileResult = (FileResult) result;
				int indGroup = getGroupResult(fileResult);
				
				if(indGroup != -1) {
					// Buckets are created on first use, so groups with no results leave null slots
					// that are skipped below.
					if(groups[indGroup] == null) {
						groups[indGroup] = new ArrayList<FileResult>();
					}
					groups[indGroup].add(fileResult);					
				}else {
					otherResults.add(result);
				}
			}else {
				otherResults.add(result);
			}
		}
		
		
		List<GenerationResult> groupedResults = new ArrayList<GenerationResult>();
		// Buckets are emitted by index, which fixes the order: new files, format-only changes,
		// modified files, unmodified files, then modified and unmodified files with warnings; each
		// bucket is sorted on its own when sort is true, and non-file results come last.
		for(Object obj : groups) {
			if(obj != null) {
				List<FileResult> fileResults = (List<FileResult>) obj;
				if(sort) {
					Collections.sort(fileResults, fileComparator);
				}
				groupedResults.addAll(fileResults);
			}
		}
		
		groupedResults.addAll(otherResults);
		
		return groupedResults;
	}

	/**
	 * NEW gives 0 or 1 by manual modifiability, MODIFIED_FORMAT gives 2, MODIFIED gives 3 to 5 and
	 * UNMODIFIED 6 to 8 by modifiability and manual modification, plus 6 with a warning; any other
	 * status gives -1. For example, a MODIFIED, manually modifiable, manually modified file with a
	 * warning gets 3 + 6 = 9.
	 */
	private static int getGroupResult(FileResult result) {
		int grp = -1;
		GenerationFileStatus fileStatus = result.getFileStatus();
		if(GenerationFileStatus.NEW.equals(fileStatus)) {
			if(result.isManuallyModifiable()) {
				grp = 0;
			}else {
				grp = 1;
			}
		}else if(GenerationFileStatus.MODIFIED_FORMAT.equals(fileStatus)) {
			grp = 2;
		}else if(GenerationFileStatus.MODIFIED.equals(fileStatus)) {
			if(result.isManuallyModifiable()) {
				if(result.isManuallyModified()) {
					grp = 3;
				}else {
					grp = 4;
				}
			}else {
				grp = 5;
			}
			// Only MODIFIED and UNMODIFIED take the warning offset, which moves them to 9 to 11
			// and 12 to 14, apart from every other bucket.
			grp = getWarningGroupResult(result, grp);
		}else if(GenerationFileStatus.UNMODIFIED.equals(fileStatus)) {
			if(result.isManuallyModifiable()) {
				if(result.isManuallyModified()) {
					grp = 6;
				}else {
					grp = 7;
				}
			}else {
				grp = 8;
			}
			grp = getWarningGroupResult(result, grp);
		}
		
		return grp;
	}

	/**
	 * Adds 6 when the result has a warning, otherwise returns grp unchanged.
	 */
	private static int getWarningGroupResult(FileResult result, int grp) {
		int grpWarning = grp;
		if(result.hasWarning()) {
			grpWarning += 6;
		}
		return grpWarning;
	}
	
	/**
	 * Replaces the given content's list with a grouped list built from its current one, saving the
	 * ungrouped list and, when sorted, the viewer comparator.
	 */
	public void viewerGroupResultsByStatus(ResultContent result) 
	{
		// Puts back the ungrouped list of the content grouped last, so that only ungrouped lists
		// are kept as old results.
		if(isGrouped() && groupedContent != null) {
			// Putting the last grouped content's list back first keeps oldResults ungrouped;
			// otherwise a list that is already grouped could be saved as the original.
			groupedContent.setResults(getOldResults());
		}
		groupedContent = result;
		setOldResults(result.getResults());
		// Grouping sorts within each group when the sort toggle is on, so the viewer comparator is
		// then cleared and does not re-sort the grouped order.
		result.setResults(groupResultsByStatus(getOldResults(), isSorted()));
		if(isSorted()) {
			setOldComparator(getViewer().getComparator());
		}
		getViewer().setComparator(null);
		setGrouped(true);
	}

	/**
	 * Returns true if the menu should be displayed for currently selected item; false otherwise
	 * @param treeViewer
	 * @return
	 */
	public boolean showMenu(TreeViewer treeViewer) 
	{
		// True only when the selection holds one kind: all CodePortions, all FileResults or all
		// other elements; a FileResult with a CodePortion gives false, as does an empty selection.
		boolean show = true;
		boolean codePortionSelected = false;
		boolean fileResultSelected = false;
		boolean resultContentSelected = false;
		
		
		// If selection is empty, no menu is shown
		if(treeViewer.getSelection().isEmpty())
		{
			show = false;
		}
		else if(treeViewer.getSelection() instanceof IStructuredSelection) 
		{
			IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();

			// Stops at the first element whose kind conflicts with one already seen.
			for(Object object : selection.toArray()) 
			{
				if(object instanceof CodePortion) 
				{
					codePortionSelected = true;
					if(fileResultSelected || resultContentSelected) 
					{
						show = false;
						break;
					}
				}else if(object instanceof FileResult) 
				{
					fileResultSelected = true;
					if(codePortionSelected || resultContentSelected) 
					{
						show = false;
						break;
					}
				}else 
				{
					// object is necessarily a result content
					resultContentSelected = true;
					if(codePortionSelected || fileResultSelected) 
					{
						show = false;
						break;
					}
				}
			}
		}
		return show;
	}
	
	/**
	 * Open file
	 * @param event
	 */
	public void browseResultFile(Event event) 
	{
		// Re-enables the handler before executing the command
		BrowseResultFileHandler.enable();
		
		// The SWT event is passed through as the trigger of the command execution.
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseResultFile", event);
	}
	
	/**
	 * Executes a command with the given command id.
	 * 
	 * @param commandId
	 * @param event
	 */
	private void executeCommand(String commandId, Event event) {
		// Runs the command through the workbench window's handler service; the four command
		// exceptions are logged with the plug-in and not rethrown, so callers get no sign of
		// failure.
		IHandlerService handlerService = getSite().getWorkbenchWindow().getService(IHandlerService.class);
		try {
			handlerService.executeCommand(commandId, event);			
		} catch (ExecutionException exception) {
			MiaStudioLogger.logError(exception, GenerationUiJfacePlugin.getDefault());
		} catch (NotDefinedException exception) {
			MiaStudioLogger.logError(exception, GenerationUiJfacePlugin.getDefault());
		} catch (NotEnabledException exception) {
			MiaStudioLogger.logError(exception, GenerationUiJfacePlugin.getDefault());
		} catch (NotHandledException exception) {
			MiaStudioLogger.logError(exception, GenerationUiJfacePlugin.getDefault());
		}
	}
	
	/*
	 * Getters and setters
	 */
 	
	/**
	 * @return the sorted
	 */
	public boolean isSorted() {
		// True only when the toggle state's value equals Boolean.TRUE.
		return sorted.getValue().equals(Boolean.TRUE);
	}
	
	/**
	 * @return the viewer
	 */
	public TreeViewer getViewer() 
	{
		return viewer;
	}

	/**
	 * @param viewer the viewer to set
	 */
	public void setViewer(TreeViewer viewer) 
	{
		this.viewer = viewer;
	}
	
	/**
	 * @return the currentViewerInputId
	 */
	public String getCurrentViewerInputId() 
	{
		return currentViewerInputId;
	}
	
	/**
	 * @return the menuManager
	 */
	public MenuManager getMenuManager() 
	{
		return menuManager;
	}

	/**
	 * @param menuManager the menuManager to set
	 */
	public void setMenuManager(MenuManager menuManager) 
	{
		this.menuManager = menuManager;
	}

	/**
	 * @return the viewMode
	 */
	public ViewMode getViewMode() {
		// The mode lives in the label provider, so this needs createPartControl to have run.
		return ((ResultLabelProvider) getViewer().getLabelProvider()).getViewMode();
	}


	/**
	 * @param viewMode the viewMode to set
	 */
	public void setViewMode(ViewMode viewMode) {
		((ResultLabelProvider) getViewer().getLabelProvider()).setViewMode(viewMode);
	}	
	
	public static Command getCommandSort()
	{
		// Looks the command up through the active workbench window, which must exist; init calls
		// this while the view is created.
		ICommandService commandService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ICommandService.class);
		return commandService.getCommand("com.mia.studio.generation.ui.jface.commands.Sort");
	}
	
	/**
	 * @return the grouped
	 */
	public boolean isGrouped() {
		return grouped;
	}
	
	/**
	 * Sets grouped to grouped.
	 * @param grouped the grouped to set
	 */
	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}
	
	/**
	 * @return the oldResults
	 */
	public List<GenerationResult> getOldResults() {
		return oldResults;
	}
	
	/**
	 * Sets oldResults to oldResults.
	 * @param oldResults the oldResults to set
	 */
	public void setOldResults(List<GenerationResult> oldResults) {
		this.oldResults = oldResults;
	}

	/**
	 * @return the sorted
	 */
	public State getSorted() {
		return sorted;
	}

	/**
	 * Sets sorted to toggled.
	 * @param toggled the toggled to set
	 */
	public void setSorted(State toggled) {
		this.sorted = toggled;
	}

	/**
	 * @return the oldComparator
	 */
	public ViewerComparator getOldComparator() {
		return oldComparator;
	}

	/**
	 * Sets oldComparator to oldComparator.
	 * @param oldComparator the oldComparator to set
	 */
	public void setOldComparator(ViewerComparator oldComparator) {
		this.oldComparator = oldComparator;
	}

	/**
	 * @return the viewerOldInput
	 */
	public static List<ResultContent> getViewerOldInput() {
		return viewerOldInput;
	}

	/**
	 * @param viewerOldInput the viewerOldInput to set
	 */
	public static void setViewerOldInput(List<ResultContent> viewerOldInput) {
		GenerationResultsView.viewerOldInput = viewerOldInput;
	}

	/**
	 * @return the actionGrpByStatus
	 */
	public Action getActionGrpByStatus() {
		return actionGrpByStatus;
	}

	
	/**
	 * @param actionGrpByStatus the actionGrpByStatus to set
	 */
	public void setActionGrpByStatus(Action actionGrpByStatus) {
		this.actionGrpByStatus = actionGrpByStatus;
	}

	/**
	 * @return the actionRelativePath
	 */
	public Action getActionRelativePath() {
		return actionRelativePath;
	}

	/**
	 * @param actionRelativePath the actionRelativePath to set
	 */
	public void setActionRelativePath(Action actionRelativePath) {
		this.actionRelativePath = actionRelativePath;
	}

	/**
	 * @return the actionFullPath
	 */
	public Action getActionFullPath() {
		return actionFullPath;
	}

	/**
	 * @param actionFullPath the actionFullPath to set
	 */
	public void setActionFullPath(Action actionFullPath) {
		this.actionFullPath = actionFullPath;
	}

	/**
	 * @return the actionFileName
	 */
	public Action getActionFileName() {
		return actionFileName;
	}

	/**
	 * @param actionFileName the actionFileName to set
	 */
	public void setActionFileName(Action actionFileName) {
		this.actionFileName = actionFileName;
	}
	
	/**
	 * Displays relative path mode.
	 */
	public void displayRelativePathMode() {
		// populateContextMenu runs first to create the action objects, which otherwise exist only
		// after the menu has been shown; running the action then switches the label mode.
		populateContextMenu(menuManager);
		actionRelativePath.run();
	}
	
	/**
	 * Displays full path mode.
	 */
	public void displayFullPathMode() {
		// Same pattern: create the actions, then run the full path one.
		populateContextMenu(menuManager);
		actionFullPath.run();
	}
	
	/**
	 * Displays file name mode.
	 */
	public void displayFileNameMode() {
		// Same pattern: create the actions, then run the file name one.
		populateContextMenu(menuManager);
		actionFileName.run();
	}
	
	/**
	 * Sorts selected object with default sort.
	 */
	public void sortAlphabetic() {
		Event event = new Event();
		event.item = getViewer().getTree();
		// Runs the Sort command with the tree as the event item.
		executeCommand("com.mia.studio.generation.ui.jface.commands.Sort", event);
	}
	
	/**
	 * Opens the file result.
	 * @param result
	 */
	public void browseResultFile(FileResult result) {
		Event event = new Event();
		event.item = getViewer().getTree();
		// Selects the result and activates this view so the command runs with this view active and
		// the result selected.
		viewer.setSelection(new StructuredSelection(result));
		// Activates this view before browsing
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);
		browseResultFile(event);
	}

	/**
	 * Opens the file result corresponding to the Code portion.
	 * @param codePortion
	 */
	public void browseResultFile(CodePortion codePortion) {
		Event event = new Event();
		event.item = getViewer().getTree();
		// Expands to level 3 so items that deep exist in the tree before being selected and
		// revealed.
		viewer.expandToLevel(3);
		viewer.setSelection(new StructuredSelection(codePortion), true);
		// Activates this view before browsing
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);
		browseResultFile(event);
	}
	
	/**
	 * Opens the file result corresponding to the build result.
	 * @param result
	 */
	public void browseBuildResult(BuildResult result) {
		Event event = new Event();
		event.item = getViewer().getTree();
		// Selected with reveal, then opened through the same command as a double-click.
		viewer.setSelection(new StructuredSelection(result), true);
		// Activates this view before browsing
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);
		browseResultFile(event);
	}
	
	/**
	 * Opens the corresponding trace step.
	 * @param result
	 */
	public void browseTraceStep(BuildResult result) {
		// A null result does nothing.
		if(result != null) {
			Event event = new Event();
			event.item = getViewer().getTree();
			viewer.setSelection(new StructuredSelection(result), true);
			// Activates this view before browsing
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);
			browseTraceStep(event);
		}
	}
	
	public void browseTraceStep(Event event) {
		// Enables the trace step handler before running its command, as browseResultFile does for
		// files.
		BrowseTraceStepHandler.setEnabled();
		executeCommand("com.mia.studio.generation.ui.jface.commands.BrowseTraceStep", event);
	}

	/**
	 * Displays grouped results.
	 */
	public void groupByStatus() {
		populateContextMenu(menuManager);
		// The check mark is set first because run reads isChecked to choose between grouping and
		// ungrouping.
		actionGrpByStatus.setChecked(true);
		actionGrpByStatus.run();
	}

	/**
	 * Returns viewer results tree items text.
	 */
	public String[] getViewerResultsitemsText() {
		// Text of the children of the first top-level item as rendered in the current view mode;
		// the tree needs at least one top-level item.
		TreeItem[] items = getViewer().getTree().getItems()[0].getItems();
		String[] treeItemsText = new String[items.length];
		for (int i = 0; i < treeItemsText.length; i++)
		{
			treeItemsText[i] = items[i].getText();
		}
		return treeItemsText;
	}
	/**
	 * Returns viewer notRegenerated tree items text.
	 */
	public String[] getViewerNotRegenerateditemsText() {
		// Same for the second top-level item, so the tree needs at least two.
		TreeItem[] items = getViewer().getTree().getItems()[1].getItems();
		String[] treeItemsText = new String[items.length];
		for (int i = 0; i < treeItemsText.length; i++)
		{
			treeItemsText[i] = items[i].getText();
		}
		return treeItemsText;
	}

	/**
	 * @return the generationPath
	 */
	public static String getGenerationPath() {
		return generationPath;
	}
	
	/**
	 * Restores the previous viewer input, if any.
	 */
	private void restoreViewerInput()
	{
		// With no earlier input the viewer stays empty until setViewerInput is called.
		if(viewerOldInput != null)
		{
			viewer.setInput(viewerOldInput);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#addGeneration(java.lang.String, java.util.List)
	 */
	public void addGeneration(String inputId, List<?> content) {
		// The content is expected to be a list of ResultContent.
		viewerResultsInputs.put(inputId, (List<ResultContent>) content);
		
		// Removes the oldest generation if the map exceeds its max capacity
		if(viewerResultsInputs.size() > historyStackCapacity) {
			// When the put makes the map exceed the capacity, the oldest id known to the history
			// factory is removed, read before the new id is registered there; with capacity 5,
			// adding a sixth new id removes one. Putting an existing id again does not grow the
			// map.
			viewerResultsInputs.remove(GenerationHistoryContributionItemsFactory.getOldestGeneration());
		}
		
		// Adds the inputId to the history stack and its contribution item to the menu
		GenerationHistoryContributionItemsFactory.addGenerationId(inputId, historyStackCapacity);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#removeAllGenerations()
	 */
	public void removeAllGenerations() {
		// Clears the history entries and the stored inputs; the viewer's current input is left
		// unchanged.
		GenerationHistoryContributionItemsFactory.clearGenerationHistory();
		viewerResultsInputs.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#setViewerInput(java.lang.String, boolean)
	 */
	public void setViewerInput(String viewerInputId, boolean newGeneration) {
		// A null id clears the viewer at once, so that branch must run on the UI thread; an id not
		// in the map does nothing.
		if(viewerInputId != null) {
			final List<ResultContent> resultContents = viewerResultsInputs.get(viewerInputId);
			if(resultContents != null) {
				// Path and current id are set at once, before the deferred UI update, so listeners
				// notified right after see the new id; get(0) needs a non-empty list.
				generationPath = resultContents.get(0).getGenerationDirectory();
				currentViewerInputId = viewerInputId;
				// The viewer work is queued to run later on the UI thread.
				Display.getDefault().asyncExec(new Runnable()
				{				
					public void run()
					{
						// When grouping is on, the new input's first content is grouped before
						// being set, so grouping carries over from one generation to the next.
						if(isGrouped())
						{
							viewerGroupResultsByStatus(resultContents.get(0));
						}
						// Also stored as the static old input, so a reopened view shows this
						// generation.
						setViewerOldInput(resultContents);
						getViewer().setInput(resultContents);
						setContentDescription(getCurrentViewerInputId());
					}				
				});
			}
		}else {
			getViewer().setInput(null);
			setContentDescription("No generation results to display at this time");
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#displayNextGeneration()
	 */
	public void displayNextGeneration() {
		// Takes ids in insertion order and shows the one after the current, wrapping to the first
		// after the newest: with A, B, C and C current, A is shown. An id not in the map gives
		// index -1 and shows A as well.
		List<String> generationsId = new ArrayList<String>(viewerResultsInputs.keySet());
		int currentViewerInputIndex = generationsId.indexOf(currentViewerInputId);
		
		// There is a generation following the current generation
		if(currentViewerInputIndex < generationsId.size() - 1) {
			setViewerInput(generationsId.get(currentViewerInputIndex + 1), false);
		} 
		// The current generation is the last in the map (the newest)
		else 
		{
			setViewerInput(generationsId.get(0), false);
		}
		
		// Listeners get the new current id, with null as the old value.
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(new PropertyChangeEvent(this, CURRENT_VIEWER_INPUT, null, currentViewerInputId));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#displaySelectedGeneration(java.lang.String)
	 */
	public void displaySelectedGeneration(String generationID) {
		setViewerInput(generationID, false);
		
		// Same notification as displayNextGeneration; the id is the one setViewerInput left, which
		// does not change when the given id was not found.
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(new PropertyChangeEvent(this, CURRENT_VIEWER_INPUT, null, currentViewerInputId));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events whose source is a history manager are handled; their new value's string form
		// is taken as the generation id to show.
		if(evt.getSource() instanceof IGenerationHistoryManager) 
		{
			String newViewerInput = evt.getNewValue().toString();
			if(newViewerInput != null)
			{
				setViewerInput(newViewerInput, false);
			}
		}
	}

	/**
	 * Returns true if listeners contains listener, false otherwise
	 * @param listener
	 */
	public static boolean containsListener(PropertyChangeListener listener) {
		return listeners.contains(listener);		
	}

	/**
	 * Adds listener to listeners
	 * @param listener
	 */
	public static void addListener(PropertyChangeListener listener) {
		// The list is static, so every instance shares it and listeners stay until removed; adding
		// the same listener twice registers it twice.
		listeners.add(listener);
		
	}

	/**
	 * Removes listener from listeners
	 * @param listener
	 */
	public static void removeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sets history stack capacity according to the property value in preferences or its default value if not set
	 */
	public void setHistoryStackCapacity() 
	{
		// A stored 0 falls back to the store's default for the same key: 0 in the store with a
		// default of 10 gives a capacity of 10.
		int historyStackCapacityPref = GenerationUiJfacePlugin.getDefault().getPreferenceStore().getInt("historyStackCapacity");
		
		// Falls back to the default value if the preference is 0
		if(historyStackCapacityPref == 0)
		{
			historyStackCapacityPref = GenerationUiJfacePlugin.getDefault().getPreferenceStore().getDefaultInt("historyStackCapacity");
		}
		this.historyStackCapacity = historyStackCapacityPref;
	}


	/*
	 * (non-Javadoc)
	 * @see com.mia.studio.generation.ui.jface.internal.view.results.IGenerationResultsView#getSelection()
	 */
	public IStructuredSelection getSelection() {
		IStructuredSelection result;
		TreeViewer treeViewer = getViewer();
		// Before createPartControl there is no viewer, so an empty selection is returned instead.
		if (treeViewer == null) {
			result = StructuredSelection.EMPTY;
		} else {
			result = (IStructuredSelection) treeViewer.getSelection();
		}
		return result;
	}


}
