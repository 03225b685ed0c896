/*
 * Lists terminated transformation launches, newest first, as tree roots, with their trace steps
 * beneath them, and sends the selected step to a separate step viewer. LaunchesMonitor is
 * registered with the debug launch manager in init and removed in dispose. When a launch ends,
 * addToHistory stamps an end time into its configuration, moves it to the front of the history,
 * and asks for a refresh through fSelf. The content provider finds each launch's trace by an
 * identifier attribute. It also attaches a listener per bundle symbolic name that drops the launch
 * when its trace reports "removed". The state of the ignorable-step filter is kept across sessions
 * through the view memento.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.annotation.Async;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.internal.traces.ITraceManager;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.viewers.TraceContentProvider;
import com.mia.studio.transformation.ui.jface.internal.viewers.TraceIgnorableStepFilter;
import com.mia.studio.transformation.ui.jface.internal.viewers.TraceStepLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import scriptor.trans.trace.Trace;
import scriptor.trans.trace.TraceStep;

/**
 * A view showing the history of transformation launches as well as the inner sequence of tasks and
 * rules attempted during each launch.
 */
public class TracesTreePart extends ViewPart implements ITracesTreePart {

    /**
     * Launch configurations get their name, the end time in blue when one is stored, and a logo
     * image; every other element keeps the superclass label.
     */
    static class LabelProviderWithLaunches extends TraceStepLabelProvider {

        @Override
        public void update(ViewerCell cell) {
            super.update(cell);
            if (cell.getElement() instanceof ILaunchConfiguration) {
                ILaunchConfiguration launch = (ILaunchConfiguration) cell.getElement();
                StyledString styledName = new StyledString(launch.getName());
                String time = null;
                try {
                    // If the attribute cannot be read, the failure is only logged and time stays
                    // null, so the name is shown without a time.
                    time = launch.getAttribute(ATTR_END_TIME, (String) null);
                } catch (CoreException ex) {
                    MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
                }
                // Only all-digit values are parsed: "12345" is shown as a date, while "", "abc" or
                // "-5" add nothing to the name.
                if (time != null && time.matches("\\d+")) { //$NON-NLS-1$
                    styledName.append(" - "); //$NON-NLS-1$
                    styledName.append(FMT_END_TIME.format(new Date(Long.valueOf(time))),
                        new StyledString.Styler() {

                            public void applyStyles(TextStyle textStyle) {
                                // A system color is used, so there is no color resource to
                                // dispose.
                                textStyle.foreground =
                                    getViewer().getControl().getDisplay().getSystemColor(
                                        SWT.COLOR_BLUE);
                            }
                        });
                }
                // Text and style ranges come from the same StyledString, so the blue range lines
                // up with the appended time.
                cell.setText(styledName.getString());
                cell.setStyleRanges(styledName.getStyleRanges());
                cell.setImage(TransformationImageUtils.getImage("icons/full/eview16/logo.gif")); //$NON-NLS-1$
            }
        }

    }

    /**
     * Only termination matters: a launch joins the history once it has ended.
     */
    class LaunchesMonitor implements ILaunchesListener2 {

        public void launchesAdded(ILaunch[] launches) {
            // not used by this view
        }

        public void launchesChanged(ILaunch[] launches) {
            // not used by this view
        }

        public void launchesRemoved(ILaunch[] launches) {
            // not used by this view
        }

        public void launchesTerminated(ILaunch[] launches) {
            // Every terminated launch is passed on; addToHistory keeps only transformation
            // launches.
            List<ILaunchConfiguration> configs = new ArrayList<ILaunchConfiguration>(launches.length);
            for (ILaunch launch : launches) {
                configs.add(launch.getLaunchConfiguration());
            }
            addToHistory(configs);
            // Requested after addToHistory so that it searches under the selection
            // updateHistoryViewer sets to the newest launch. If nothing changed, it works on the
            // current selection.
            getSelf().showStepWithError();
        }

    }

    /**
     * Shows the launch history as the roots of the tree. It remembers the launch of each top-level
     * step so getParent can answer for steps the trace model does not link to a launch.
     */
    class ContentProviderWithLaunches extends TraceContentProvider {

        /**
         * Weak keys let entries for steps that are no longer referenced be collected. The map is
         * emptied on each setInput and refilled as launches are expanded.
         */
        private final Map<Object, Object> fChildToParentMap = new WeakHashMap<Object, Object>();

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            fChildToParentMap.clear();
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // The argument is ignored; the roots always come from the history list itself.
            List<ILaunchConfiguration> history = TracesTreePart.this.getLaunchHistory();
            // One call, so the copy is taken under the list's lock.
            return history.toArray();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            Object[] result = new Object[0];
            if (parentElement instanceof ILaunchConfiguration) {
                ILaunchConfiguration launch = (ILaunchConfiguration) parentElement;
                Trace trace = null;
                try {
                    trace =
                        ITraceManager.DEFAULT.getTrace(launch.getAttribute(
                            "mia.transformation.traceIdentifier", (String) null)); //$NON-NLS-1$
                } catch (CoreException ex) {
                    MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                }
                if (trace != null) {
                    // The root step is not shown; its substeps become the launch's children.
                    result = trace.getRootStep().getSubsteps().toArray();
                    // Each time a launch is expanded, the trace is checked for a removal listener;
                    // the map keeps this to one listener per bundle name.
                    checkTraceListener(launch, trace);
                    for (Object child : result) {
                        fChildToParentMap.put(child, launch);
                    }
                    return result;
                } else {
                    // When no trace is found, or its identifier cannot be read, one message string
                    // becomes the only child. This keeps hasChildren returning true for every
                    // launch.
                    result = new Object[] {Messages.TracesTreePart_NoTraceAvailable};
                }
            } else {
                // Steps below the first level are resolved by the superclass.
                result = super.getChildren(parentElement);
            }
            return result;
        }

        @Override
        public boolean hasChildren(Object element) {
            // a launch configuration always has children (its trace steps or a message),
            // so there is no need to go through the trace registry here
            if (element instanceof ILaunchConfiguration) {
                return true;
            }
            return super.hasChildren(element);
        }

        @Override
        public Object getParent(Object element) {
            // Top-level steps map to their launch; steps not in the map, and steps whose launch
            // was never expanded, fall back to the superclass.
            Object parent = fChildToParentMap.get(element);
            if (parent == null) {
                parent = super.getParent(element);
            }
            return parent;
        }

    }

    /**
     * Key qualified by the class name. The value is the end time as a decimal string of
     * milliseconds since the epoch.
     */
    protected static final String ATTR_END_TIME = TracesTreePart.class.getName() + ".launchEndTime"; //$NON-NLS-1$

    /**
     * Formats with the default locale: weekday, day, month, year, then hours, minutes, seconds and
     * milliseconds.
     */
    protected static final DateFormat FMT_END_TIME = new SimpleDateFormat(
        "E d, MMM yyyy - H:mm:ss.SSS", Locale.getDefault()); //$NON-NLS-1$

    /**
     * Newest launch at index 0. Each single call on the list is synchronized; sequences of calls
     * are not.
     */
    private final List<ILaunchConfiguration> fLaunchHistory =
        Collections.synchronizedList(new LinkedList<ILaunchConfiguration>());

    private final LaunchesMonitor fLaunchesMonitor = new LaunchesMonitor();

    private TreeViewer fViewer;

    @SuppressWarnings("hiding")
    private final TraceIgnorableStepFilter fIgnorableStepFilter;

    /**
     * Calls made on the view from launch events, such as updateHistoryViewer and
     * showStepWithError, go through this object instead of this.
     */
    private final ITracesTreePart fSelf = WorkbenchUtil.synchronize(ITracesTreePart.class, this);

    /**
     * One removal listener per bundle symbolic name. While an entry exists, later traces with the
     * same name get no listener.
     */
    private final Map<String, PropertyChangeListener> fSymbolicNameToListenerMap =
        new HashMap<String, PropertyChangeListener>();

    /**
     * The one-element array lets the anonymous listener read a value assigned inside the try
     * block. A launch without the attribute, or one whose attribute read fails, gets no listener.
     */
    protected final void checkTraceListener(final ILaunchConfiguration launch, final Trace trace) {
        final String[] bundleSymbolicName = new String[1];
        try {
            bundleSymbolicName[0] =
                launch.getAttribute("mia.transformation.bundleSymbolicName", (String) null); //$NON-NLS-1$
        } catch (CoreException ex) {
            MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
        }
        if (bundleSymbolicName[0] != null
                && !fSymbolicNameToListenerMap.containsKey(bundleSymbolicName[0])) {
            PropertyChangeListener listener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // The listener detaches itself and frees the bundle name for a later trace. It
                    // then drops the launch from the history, which refreshes the viewer.
                    if ("removed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                        trace.removePropertyChangeListener(this);
                        uncacheTraceListener(bundleSymbolicName[0]);
                        removeFromHistory(Collections.singletonList(launch));
                    }
                }
            };
            trace.addPropertyChangeListener(listener);
            fSymbolicNameToListenerMap.put(bundleSymbolicName[0], listener);
        }
    }

    protected final void uncacheTraceListener(String bundleSymbolicName) {
        fSymbolicNameToListenerMap.remove(bundleSymbolicName);
    }

    /**
     * Example: with history [A, B], adding [B] first removes B, then puts it at index 0, giving
     * [B, A]. Several launches in one call share one timestamp, and the last one in the list ends
     * up first.
     */
    public void addToHistory(final List<ILaunchConfiguration> launches) {
        long time = System.currentTimeMillis();
        // remove the launch from the history in order to add it back at the most recent position
        boolean changed = internalRemoveFromHistory(launches, false);
        for (ILaunchConfiguration launch : launches) {
            if (TransformationLaunchHelper.isTransformationLaunch(launch)) {
                changed = true;
                try {
                    // If the time cannot be saved, this is only logged and the launch is still
                    // added; the label then shows an older time or none.
                    saveLaunchTime(launch, time);
                } catch (CoreException ex) {
                    MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
                }
                fLaunchHistory.add(0, launch);
            }
        }
        // The refresh is requested only when a transformation launch was involved.
        if (changed) {
            getSelf().updateHistoryViewer();
        }
    }

    /**
     * A working copy is written directly; otherwise a copy is made. doSave then persists the
     * attribute for the label provider to read.
     */
    private static void saveLaunchTime(ILaunchConfiguration config, long time) throws CoreException {
        final ILaunchConfigurationWorkingCopy workingCopy;
        if (config instanceof ILaunchConfigurationWorkingCopy) {
            workingCopy = (ILaunchConfigurationWorkingCopy) config;
        } else {
            workingCopy = config.getWorkingCopy();
        }
        workingCopy.setAttribute(ATTR_END_TIME, String.valueOf(time));
        workingCopy.doSave();
    }

    @Async
    public void updateHistoryViewer() {
        // Does nothing before createPartControl or after the tree is disposed.
        if (fViewer != null && !fViewer.getControl().isDisposed()) {
            if (fViewer.getContentProvider() == null) {
                fViewer.setContentProvider(new ContentProviderWithLaunches());
            }
            // setInput rebuilds the tree and, through inputChanged, empties the child-to-launch
            // map.
            fViewer.setInput(fLaunchHistory);
            if (!fLaunchHistory.isEmpty()) {
                // Selecting the newest launch gives showStepWithError a root to search.
                fViewer.setSelection(new StructuredSelection(fLaunchHistory.get(0)));
            }
        }
    }

    @Async
    public void showStepWithError() {
        // The search starts from the root of the first selected element. If nothing is selected,
        // or no step has an error, the selection is unchanged; otherwise the last error step is
        // selected and revealed.
        if (fViewer != null && fViewer.getContentProvider() instanceof TraceContentProvider) {
            TraceContentProvider contentProvider =
                (TraceContentProvider) fViewer.getContentProvider();
            TraceStep errorStep = null;
            Object firstElement =
                ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
            if (firstElement != null) {
                errorStep = contentProvider.findLastStepWithError(contentProvider
                    .getRoot(firstElement));
            }
            if (errorStep != null) {
                fViewer.setSelection(new StructuredSelection(errorStep), true);
            }
        }
    }

    public void removeFromHistory(List<ILaunchConfiguration> launches) {
        internalRemoveFromHistory(launches, true);
    }

    /**
     * Non-transformation launches are skipped. changed counts launches that were only asked for,
     * so removing one that is absent still reports true.
     */
    private boolean internalRemoveFromHistory(List<ILaunchConfiguration> launches, boolean update) {
        boolean changed = false;
        for (ILaunchConfiguration launch : launches) {
            if (TransformationLaunchHelper.isTransformationLaunch(launch)) {
                changed = true;
                fLaunchHistory.remove(launch);
            }
        }
        if (changed && update) {
            getSelf().updateHistoryViewer();
        }
        return changed;
    }

    /**
     * Constructs a new {@link TracesTreePart}.
     */
    public TracesTreePart() {
        super();
        // Created here, so init(site, memento) can set its state before any control exists.
        fIgnorableStepFilter = new TraceIgnorableStepFilter();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        ILaunchManager launchMan = DebugPlugin.getDefault().getLaunchManager();
        // Launch events are received from init until dispose removes the listener.
        launchMan.addLaunchListener(fLaunchesMonitor);
    }

    @Override
    public void createPartControl(Composite parent) {
        fViewer = new TreeViewer(parent, SWT.FULL_SELECTION);
        fViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The filter is added before input is set, so hidden steps never appear.
        fViewer.addFilter(fIgnorableStepFilter);
        fViewer.setLabelProvider(new LabelProviderWithLaunches());
        fViewer.setContentProvider(new ContentProviderWithLaunches());
        fViewer.setAutoExpandLevel(3);
        // Publishes the tree selection to the workbench.
        getViewSite().setSelectionProvider(fViewer);

        // Post-selection events are delayed during keyboard navigation, so the step view is not
        // rebuilt on every arrow key.
        fViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                treeSelectionChanged((IStructuredSelection) event.getSelection());
            }
        });

        fViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                actionBrowse();
            }
        });

        // The Delete key runs the remove-trace command instead of the default delete.
        ViewUtils.overrideShortcut(fViewer.getControl(), ActionFactory.DELETE.getCommandId(),
            new Action() {

                @Override
                public void run() {
                    actionRemoveTraces();
                };
            }, false);

        // The menu is filled once, then emptied and refilled each time it opens. Browse appears
        // only when steps are selected, and the checkbox shows the current filter state.
        MenuManager menMan = new MenuManager();
        Menu menu = menMan.createContextMenu(fViewer.getControl());
        fViewer.getControl().setMenu(menu);
        populateContextMenu(menMan);
        menMan.setRemoveAllWhenShown(true);
        menMan.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                populateContextMenu(manager);
            }
        });
    }

    /**
     * A launch or message selection sends null, which clears the step view. With no step viewer,
     * nothing happens.
     */
    protected void treeSelectionChanged(IStructuredSelection selection) {
        ITracesStepPart viewer = getStepViewer();
        if (viewer != null) {
            TraceStep step = null;
            if (selection.getFirstElement() instanceof TraceStep) {
                step = (TraceStep) selection.getFirstElement();
            }
            viewer.showStep(step);
        }
    }

    @SuppressWarnings("deprecation")
    protected void populateContextMenu(IMenuManager manager) {
        getViewSite().registerContextMenu((MenuManager) manager, fViewer);
        if (ViewUtils.selectionHasElementsOfType(fViewer.getSelection(), TraceStep.class)) {
            final IAction action = new Action(Messages.TracesTreePart_Browse) {

                @Override
                public void run() {
                    actionBrowse();
                }

            };
            manager.add(action);
        }
        final IAction action = new Action(Messages.TracesTreePart_HideEmptyQueries, IAction.AS_CHECK_BOX) {

            @Override
            public void run() {
                actionToggleIgnorableStepFilterState();
            }

        };
        // The checkbox is set from the filter each time the menu is rebuilt.
        action.setChecked(fIgnorableStepFilter.isIgnorableStepHidden());
        manager.add(action);
        manager.update(true);
    }

    /**
     * Flips the filter and refreshes the tree; it does nothing when the control is missing or
     * disposed.
     */
    public void actionToggleIgnorableStepFilterState() {
        if (fViewer != null && !fViewer.getControl().isDisposed()) {
            fIgnorableStepFilter.setHideIgnorableStep(!fIgnorableStepFilter.isIgnorableStepHidden());
            fViewer.refresh();
        }
    }

    @Override
    public void setFocus() {
        fViewer.getControl().forceFocus();
    }

    @Override
    public void dispose() {
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(fLaunchesMonitor);
        super.dispose();
    }

    public ITracesTreePart getSelf() {
        return fSelf;
    }

    /**
     * A read-only view, not a copy: later changes to the history show through it.
     */
    public List<ILaunchConfiguration> getLaunchHistory() {
        return Collections.unmodifiableList(fLaunchHistory);
    }

    /**
     * Only launch configurations are returned; selected steps and messages are skipped.
     */
    public List<ILaunchConfiguration> getSelectedLaunches() {
        List<ILaunchConfiguration> result = new ArrayList<ILaunchConfiguration>();
        if (fViewer != null) {
            IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
            for (Object object : selection.toArray()) {
                if (object instanceof ILaunchConfiguration) {
                    result.add((ILaunchConfiguration) object);
                }
            }
        }
        return Collections.unmodifiableList(result);
    }

    public void activate() {
        // Activating this view first lets the command run with this part and its selection active.
        getViewSite().getWorkbenchWindow().getActivePage().activate(this);
    }

    /**
     * <b>Must be called on the {@link Display} thread</b>
     */
    public void actionRemoveTraces() {
        activate();
        executeCommand("com.mia.studio.transformation.ui.jface.commands.RemoveTrace", new Event()); //$NON-NLS-1$
    }

    /**
     * <b>Must be called on the {@link Display} thread</b>
     */
    public void actionExportTrace() {
        activate();
        executeCommand(ActionFactory.SAVE.getCommandId(), new Event());
    }

    /**
     * Any failure, including a missing handler service, is rethrown as an unchecked
     * IllegalStateException.
     */
    private void executeCommand(final String commandId, final Event event) {
        try {
            IHandlerService service = getSite().getService(IHandlerService.class);
            service.executeCommand(commandId, event);
        } catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ////// //
    // STEPS //
    // ///// //

    // details of steps are displayed in a separate view
    private ITracesStepPart fStepViewer;

    /**
     * Set by the step view when it opens or when this view is activated, and cleared by the step
     * view when it is disposed.
     */
    public void setStepViewer(ITracesStepPart stepViewer) {
        fStepViewer = stepViewer;
    }

    public ITracesStepPart getStepViewer() {
        return fStepViewer;
    }

    // open an editor for the evaluated object of the first selected step that has one
    public void actionBrowse() {

        // Selection order decides the result: the first step with a non-null evaluated object
        // wins, and the rest are ignored.
        List<TraceStep> steps = new ArrayList<TraceStep>();
        ViewUtils.collectFromSelection(fViewer.getSelection(), TraceStep.class, steps);

        Resolvable resolvable = null;
        for (TraceStep step : steps) {
            resolvable = step.getEvaluatedObject();
            if (resolvable != null) {
                break;
            }
        }

        if (resolvable != null) {
            IResolvableEditor editor =
                ITransformationEditorHelper.INSTANCE.openEditorFor(resolvable);
            // No editor may be found for the object, and then nothing is activated.
            if (editor != null) {
                editor.activate();
            }
        }

    }
    
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // The memento is null when the view opens with no saved state. A missing key keeps the
        // filter's default.
        if (memento != null) {
            Boolean hideIgnorableSteps = memento.getBoolean(TraceIgnorableStepFilter.class.getName());
            if (hideIgnorableSteps != null) {
                fIgnorableStepFilter.setHideIgnorableStep(hideIgnorableSteps);
            }
        }
        
    }

    @Override
    public void saveState(IMemento memento) {
        // Stored under the same class-name key that init reads back.
        memento.putBoolean(TraceIgnorableStepFilter.class.getName(), fIgnorableStepFilter.isIgnorableStepHidden());
        super.saveState(memento);
    }

}
