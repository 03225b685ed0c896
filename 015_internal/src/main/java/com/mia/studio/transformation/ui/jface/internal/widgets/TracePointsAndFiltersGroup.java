package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitInnerEditor;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;
import com.mia.trans.trace.ITracePointsManager;
import com.mia.trans.trace.TracePoint;
import com.mia.trans.trace.TracePointsManager;
import com.mia.trans.trace.TraceableByTracePoints;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;

/**
 * A group containing a table to display the trace points and filters contained in a TracePointsManager
 * as well as actions to manipulate them.
 */
public class TracePointsAndFiltersGroup {
    /**
     * Listens to the manager shown in the table. A notification from the displayed manager
     * refreshes the table. A notification from any other manager rebinds the group to that
     * manager. Once the control is gone, checkMonitor unregisters the listener, so no refresh is
     * attempted.
     */
    class ManagerMonitor implements TracePointsManager.ManagerListener {
        @Override
        public void onEvent(TracePointsManager manager) {
            // Check and remove the monitor
            if (checkMonitor()) {
                // The event could have arrived from a different thread
                // so refresh on the UI thread
                if (getManager() == manager) {
                    // The workbench display is used rather than the control's display, because
                    // this code can run off the UI thread. Reading the control's display from
                    // another thread is not allowed in SWT.
                    final Display display = PlatformUI.getWorkbench().getDisplay();
                    if (display != null && !display.isDisposed()) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // The display can be disposed between scheduling and running, for
                                // example during workbench shutdown. This second check covers that
                                // case.
                                if (!display.isDisposed()) {
                                    // Passing true also updates the labels of existing rows, so
                                    // changes to the enabled flag and the image are shown.
                                    getViewer().refresh(true);
                                }
                            }
                        });
                    }
                } else {
                    // A different manager reported a change, so the group switches to it.
                    // setManager drops the old registration first, so the listener is attached to
                    // only one manager at a time.
                    setManager(manager);
                }
            }
        }
    }

    /**
     * Provides the check state to the table viewer.
     */
    static class CheckStateProvider implements ICheckStateProvider {
        @Override
        public boolean isChecked(Object element) {
            // Only trace point can be enabled / disabled so return false for any other kind of data
            if (element instanceof TracePoint && ((TracePoint) element).enabled()) {
                return true;
            }

            return false;
        }

        @Override
        public boolean isGrayed(Object element) {
            return false;
        }
    }

    /**
     * Provides the content to the table viewer.
     */
    static class ManagerContentProvider implements IStructuredContentProvider {
        @Override
        public void dispose() {
            // Nothing
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Nothing
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // Any other input, including null, yields an empty table rather than an error.
            Object[] objects = new Object[0];

            // Return no elements for any kind of input other than the trace points manager
            if (inputElement instanceof TracePointsManager) {
                List<TracePoint> points = ((ITracePointsManager) inputElement).getTracePoints();
                // Only trace points are listed, so each row element is a TracePoint. The casts in
                // the label providers and actions depend on this.
                objects = points.toArray(new Object[points.size()]);
            }

            return objects;
        }
    }

    /**
     * Constructor.
     */
    public TracePointsAndFiltersGroup() {
        // Without a toolkit, plain SWT widgets are created.
        this(null);
    }

    /**
     * Constructor.
     *
     * @param toolkit null or the toolkit to use to create the widget.
     */
    public TracePointsAndFiltersGroup(FormToolkit toolkit) {
        fToolkit = toolkit;
        fMonitor = new ManagerMonitor();
    }

    /**
     * Creates a new Composite with the style setting passed.
     * <br>
     * The toolkit is used if non null.
     *
     * @param parent the parent.
     * @param style the style bits.
     * @return the composite.
     */
    private Composite newComposite(Composite parent, int style) {
        // Create a plain composite if toolkit is null.
        Composite result;
        if (fToolkit == null) {
            result = new Composite(parent, style);
        } else {
            result = fToolkit.createComposite(parent, style);
        }
        return result;
    }

    /**
     * Creates a new Hyperlink with the style setting passed.
     * <br>
     * The toolkit is used if non null.
     *
     * @param parent the parent.
     * @param text the Hyperlink text.
     * @param style the style bits.
     * @return the hyperlink.
     */
    private Hyperlink newHyperlink(Composite parent, String text, int style) {
        Hyperlink hyperlink;
        if (fToolkit == null) {
            hyperlink = new Hyperlink(parent, style);
            hyperlink.setText(text);
        } else {
            hyperlink = fToolkit.createHyperlink(parent, text, style);
        }
        return hyperlink;
    }

    /**
     * Creates the content of this group. The parent is expected to contain only this child.
     *
     * @param parent a {@linkplain Composite} to attach the widgets hosted in this control to; must not be <tt>null</tt>.
     */
    public void createContent(Composite parent) {
        // Create the content
        Composite container = newComposite(parent, SWT.NONE);
        // Two columns, with the table filling the left column and the link bar on the right.
        container.setLayout(new GridLayout(2, false));

        Composite viewerContainer = newComposite(container, SWT.NONE);
        createViewer(viewerContainer);
        viewerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite toolBar = newComposite(container, SWT.NONE);
        toolBar.setLayoutData(new GridData(SWT.END, SWT.FILL, false, true));
        createActions(toolBar);

        // Save the control
        fControl = container;
    }

    public Control getControl() {
        return fControl;
    }

    private void createActions(Composite container) {
        container.setLayout(new GridLayout(1, false));

        HyperlinkGroup hyperlinks = new HyperlinkGroup(container.getDisplay());

        Hyperlink link = newHyperlink(container, Messages.TracesPointAndFilterGroup_EnableAll, SWT.WRAP);
        hyperlinks.add(link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent evt) {
                actionEnableAll();
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        link = newHyperlink(container, Messages.TracesPointAndFilterGroup_DisableAll, SWT.WRAP);
        hyperlinks.add(link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent evt) {
                actionDisableAll();
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        link = newHyperlink(container, Messages.TracesPointAndFilterGroup_Remove, SWT.WRAP);
        hyperlinks.add(link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent evt) {
                actionRemove();
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        link = newHyperlink(container, Messages.TracesPointAndFilterGroup_RemoveAll, SWT.WRAP);
        hyperlinks.add(link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent evt) {
                actionRemoveAll();
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        link = newHyperlink(container, Messages.TracesPointAndFilterGroup_Validate, SWT.WRAP);
        hyperlinks.add(link);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent evt) {
                actionValidate();
            }
        });
        link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        // Active links turn red when hovered. The group applies this colour to all five links.
        hyperlinks.setActiveForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
    }

    /**
     * Refreshes the labels of the editors editing the rules of the given rule sets.
     * @param ruleSets the rule sets whose contents must be refreshed.
     */
    protected static void refreshEditors(Collection<RuleSet> ruleSets) {
        for (RuleSet ruleSet : ruleSets) {
            // Find a resolvable editor on the rule set
            IResolvableEditor editor = ITransformationEditorHelper.INSTANCE.findEditor(ruleSet);

            // If the editor is an inner editor, inform the master
            if (editor instanceof IUnitInnerEditor) {
                // An inner editor with a master refreshes the master instead. With no master, the
                // inner editor itself is refreshed.
                if (((IUnitInnerEditor) editor).getMaster() != null) {
                    editor = ((IUnitInnerEditor) editor).getMaster();
                }
            }

            // A rule set with no open editor is skipped.
            if (editor != null) {
                editor.refreshLabels();
            }
        }
    }

    public void actionValidate() {
        String message = null;
        if (getManager() != null) {
            // Execute the manager validation
            getManager().validate();
            message = getManager().getValidationMessage();
        }

        // Nothing is shown when there is no manager or the validation message is empty.
        if (!Strings.isEmpty(message)) {
            MessageDialog.openInformation(getControl().getShell(), Messages.TracePointsAndFiltersGroup_TracePointsValidation, message);
        }
    }

    public void actionRemoveAll() {
        if (getManager() != null) {
            // Rule sets are collected before the removal, because afterwards the points are no
            // longer listed. The set ensures each editor is refreshed once even when many points
            // share a rule set.
            Set<RuleSet> ruleSets = new HashSet<RuleSet>();
            for (TracePoint point : getManager().getTracePoints()) {
                ruleSets.add(point.getTraceable().getRuleSet());
            }

            getManager().removeAllTracePoints();

            // Declare the editor have changed
            refreshEditors(ruleSets);
        }
    }

    public void actionRemove() {
        IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
        if (selection.isEmpty() || getManager() == null) {
            return;
        }

        Set<RuleSet> ruleSets = new HashSet<RuleSet>();

        for (Object selectionObj : selection.toArray()) {
            // The cast is valid because the content provider only supplies TracePoint elements.
            TracePoint point = (TracePoint) selectionObj;
            getManager().removeTracePoint(point);
            // Each point's rule set is read after removing the point, which assumes removal leaves
            // the point's traceable reachable.
            ruleSets.add(point.getTraceable().getRuleSet());
        }

        // Declare the editor have changed
        refreshEditors(ruleSets);
    }

    public void actionDisableAll() {
        if (getManager() != null) {
            // The rule sets are collected before the state change, so that every editor showing an
            // affected point refreshes its labels.
            Set<RuleSet> ruleSets = new HashSet<RuleSet>();
            for (TracePoint point : getManager().getTracePoints()) {
                ruleSets.add(point.getTraceable().getRuleSet());
            }

            getManager().setAllEnabled(false);

            // Declare the editor have changed
            refreshEditors(ruleSets);
        }
    }

    public void actionEnableAll() {
        if (getManager() != null) {
            Set<RuleSet> ruleSets = new HashSet<RuleSet>();
            for (TracePoint point : getManager().getTracePoints()) {
                ruleSets.add(point.getTraceable().getRuleSet());
            }

            getManager().setAllEnabled(true);

            // Declare the editor have changed
            refreshEditors(ruleSets);
        }
    }

    /**
     * Creates the table viewer and its listeners.
     *
     * @param parent the parent of the viewer.
     */
    private void createViewer(Composite parent) {
        final TableColumnLayout columnLayout = new TableColumnLayout();
        parent.setLayout(columnLayout);

        Table table;
        if (fToolkit == null) {
            // SWT.CHECK is needed for CheckboxTableViewer to show the enabled boxes.
            // TableColumnLayout on the parent requires that the table be the parent's only child.
            table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        } else {
            table = fToolkit.createTable(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        }

        table.setHeaderVisible(true);
        table.setLinesVisible(false);

        fViewer = new CheckboxTableViewer(table);
        fViewer.setContentProvider(new ManagerContentProvider());
        fViewer.setCheckStateProvider(new CheckStateProvider());

        // Create the columns
        createColumns(fViewer, columnLayout);

        fViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (getManager() != null) {
                    // Enable / disable
                    getManager().enableTracePoint((TracePoint) event.getElement(), event.getChecked(), false);

                    // Declare the editor have changed
                    refreshEditors(Collections.singletonList(((TracePoint) event.getElement()).getTraceable().getRuleSet()));
                }
            }
        });

        fViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                Object firstElem = ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (firstElem instanceof TracePoint) {
                    TraceableByTracePoints traceable = ((TracePoint) firstElem).getTraceable();
                    if (traceable instanceof Rule) {
                        // Rules open directly. Any other traceable opens the editor of its rule
                        // set.
                        ITransformationEditorHelper.INSTANCE.openEditorFor((Rule) traceable);
                    } else {
                        ITransformationEditorHelper.INSTANCE.openEditorFor(traceable.getRuleSet());
                    }
                }
            }
        });
    }

    /**
     * Creates the columns in the viewer.
     *
     * @param viewer the viewer where to create the columns.
     * @param layout the table layout to use.
     */
    private void createColumns(TableViewer viewer, TableColumnLayout layout) {
        //
        // Enabled
        //

        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        viewerColumn.getColumn().setText(Messages.TracesPointAndFilterGroup_Enabled);
        // Weights 5/5/40/40 split the width about 6% for each of the first two columns and 44% for
        // each of the last two. Only Rule and RuleSet can be resized.
        layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(5, false));

        viewerColumn.setLabelProvider(new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                // Nothing to render here, the check box is handled by the viewer
                getViewer();
            }
        });

        //
        // Type
        //

        viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        viewerColumn.getColumn().setText(Messages.TracesPointAndFilterGroup_Type);
        layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(5, false));

        viewerColumn.setLabelProvider(new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                TracePoint point = (TracePoint) cell.getElement();
                cell.setImage(TransformationImageUtils.getTracePointImage(point));
            }
        });

        //
        // Rule
        //

        viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        viewerColumn.getColumn().setText(Messages.TracesPointAndFilterGroup_Rule);
        layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(40, true));

        viewerColumn.setLabelProvider(new CellLabelProvider() {
            private final UnitElementLabelProvider fDelegate = new UnitElementLabelProvider();

            @Override
            public void update(ViewerCell cell) {
                TracePoint point = (TracePoint) cell.getElement();
                TraceableByTracePoints traceable = point.getTraceable();
                cell.setText(fDelegate.getText(traceable));
                cell.setImage(fDelegate.getImage(traceable));
            }
        });

        //
        // RuleSet
        //

        viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        viewerColumn.getColumn().setText(Messages.TracesPointAndFilterGroup_RuleSet);
        layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(40, true));

        viewerColumn.setLabelProvider(new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                TracePoint point = (TracePoint) cell.getElement();
                cell.setText(point.getTraceable().getRuleSet().getName());
                cell.setImage(TransformationImageUtils.getImage("icons/full/obj16/rule_set.gif")); //$NON-NLS-1$
            }
        });
    }

    /**
     * @return the viewer
     */
    public CheckboxTableViewer getViewer() {
        return fViewer;
    }

    /**
     * @param manager the manager to set
     */
    public void setManager(final TracePointsManager manager) {

        // Remove the monitor if one was set
        if (fMonitorReg != null) {
            // The old listener is removed before fManager is replaced. The registration captured
            // the previous manager instance, so removal targets the manager it was added to.
            fMonitorReg.unregister();
            fMonitorReg = null;
        }

        fManager = manager;

        // If the viewer does not exist yet, only the manager is stored and no listener is
        // attached. Events are only received once setManager is called after createContent.
        if (fViewer != null) {
            if (manager == null) {
                fViewer.setInput(null);
            } else {
                // Set the viewer input
                fViewer.setInput(manager);

                // Attach the monitor
                fManager.addManagerListener(fMonitor);

                // Setup the unregistration command
                fMonitorReg = new IRegistration() {
                    @Override
                    public void unregister() {
                        // This uses the manager captured in this call, not fManager, because
                        // fManager may already point to a different manager when this runs.
                        manager.removeManagerListener(getMonitor());
                    }
                };
            }
        }
    }

    /**
     * @return the monitor
     */
    protected TracePointsManager.ManagerListener getMonitor() {
        return fMonitor;
    }

    /**
     * @return the manager
     */
    public ITracePointsManager getManager() {
        return fManager;
    }

    /**
     * Checks whether the group is still active and removes the monitor if it is not.
     *
     * @return true if and only if the group is still active.
     */
    protected final boolean checkMonitor() {
        // A null control means createContent has not run yet. That state is treated the same as
        // disposed, so an early event unregisters the listener.
        boolean disposed = getControl() == null || getControl().isDisposed();
        // The registration is cleared after use, so repeated calls never unregister twice.
        if (disposed && fMonitorReg != null) {
            fMonitorReg.unregister();
            fMonitorReg = null;
        }

        return !disposed;
    }

    private final FormToolkit fToolkit;

    private Control fControl;
    private CheckboxTableViewer fViewer;
    private TracePointsManager fManager;
    private final ManagerMonitor fMonitor;
    private IRegistration fMonitorReg;
}
