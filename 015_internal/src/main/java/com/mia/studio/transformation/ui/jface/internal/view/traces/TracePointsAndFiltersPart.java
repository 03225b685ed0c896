/*
 * Shows two panes: a table of the Scriptor's transformation projects, and a
 * TracePointsAndFiltersGroup holding the trace points of the selected project. createPartControl
 * builds the widgets and asks IScriptorFactory for a Scriptor; on success, init runs through the
 * fSelf wrapper. init fills the table, registers a project-manager listener and selects the first
 * project. Selecting a row hands that project's trace-points manager to the group, and every
 * activityEnded reloads the table. Actions and trace-point queries are delegated to the group, and
 * dispose removes the listener registration.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.widgets.TracePointsAndFiltersGroup;
import com.mia.trans.trace.TracePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectManagerActivityListener;

public class TracePointsAndFiltersPart extends ViewPart implements ITracePointsAndFiltersPart {

  /**
   * Formal ID of the view.
   */
  public static final String VIEW_ID = "com.mia.studio.transformation.ui.jface.TracePointsAndFilters";

  /**
   * Group for providing access to trace points managed by this view.
   */
  private TracePointsAndFiltersGroup fGroup;

  /**
   * Project table built in createExplorer; it is null until createPartControl has run, so init,
   * setFocus and projectManagerChanged need the controls to exist first.
   */
  private TableViewer fViewer;

  /**
   * Created at construction, so the Scriptor callback and the project-manager listener can call
   * through this wrapper instead of calling this object directly.
   */
  private final ITracePointsAndFiltersPart fSelf = WorkbenchUtil
      .synchronize(ITracePointsAndFiltersPart.class, this);

  /**
   * Created lazily and then reused, so init and the registration's unregister refer to the same
   * listener instance.
   */
  private ProjectManagerActivityListener fProjectManagerListener;

  /**
   * Set only by init and consumed by dispose; it stays null if no Scriptor ever arrived.
   */
  private IRegistration fProjectManagerListenerReg;

  @Override
  public void createPartControl(Composite parent) {

    FormToolkit toolkit = new FormToolkit(parent.getDisplay());

    Form form = toolkit.createForm(parent);
    Composite body = form.getBody();

    body.setLayout(new GridLayout(1, false));

    // Children are added in order, explorer first and then the info group, so the weights below
    // give the explorer 30 parts and the group 70.
    SashForm sashForm = new SashForm(body, SWT.HORIZONTAL);
    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    sashForm.setSashWidth(5);

    toolkit.adapt(sashForm);

    createExplorer(toolkit, sashForm);
    createInfoGroup(toolkit, sashForm);

    // Called after both children exist, because SashForm needs exactly one weight per child.
    sashForm.setWeights(new int[] { 30, 70 });

    // The Scriptor arrives through this requestor. Success initialises the view through the fSelf
    // wrapper; failure is only logged, and the project table keeps no input.
    IScriptorFactory.INSTANCE.getScriptor(new IScriptorFactory.Requestor() {
      @Override
      public void onSuccess(Scriptor scriptor) {
        getSelf().init(scriptor);
      }

      @Override
      public void onFailure(Throwable error) {
        MiaStudioLogger.logError(error, TransformationUiJfacePlugin.getDefault());
      }

      @Override
      public CommandLine getCommandLine() {
        return null;
      }
    });

  }

  private void createInfoGroup(FormToolkit toolkit, Composite container) {

    fGroup = new TracePointsAndFiltersGroup(toolkit);
    fGroup.createContent(container);
  }

  private Control createExplorer(FormToolkit toolkit, Composite body) {

    Section section = toolkit.createSection(body, Section.TITLE_BAR);
    section.setText(Messages.TracePointsAndFiltersPart_TransformationProjects);

    // client
    Composite client = toolkit.createComposite(section);
    TableColumnLayout columnLayout = new TableColumnLayout();
    client.setLayout(columnLayout);

    // A single column with weight 100 under TableColumnLayout takes the whole table width.
    Table table = toolkit.createTable(client, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    TableViewer viewer = new TableViewer(table);
    viewer.setContentProvider(new ArrayContentProvider());
    this.fViewer = viewer;

    // Post-selection events are the ones JFace delays during keyboard navigation. The handler
    // calls projectSelectionChanged directly, not through fSelf.
    viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        projectSelectionChanged((IStructuredSelection) event.getSelection());
      }
    });

    TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
    viewerColumn.setLabelProvider(new CellLabelProvider() {
      @Override
      public void update(ViewerCell cell) {

        // The cast holds because the table's input is always projectManager.getProjects().
        Project project = (Project) cell.getElement();
        cell.setText(project.getName());
        cell.setImage(TransformationImageUtils.getImage("icons/full/eview16/logo.gif"));
      }
    });
    columnLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));

    section.setClient(client);

    return section;
  }

  /**
   * Needs createPartControl to have run first. It fills the table, adds the shared listener and
   * wraps its removal in a registration that dispose later invokes.
   */
  public void init(final Scriptor scriptor) {

    final ProjectManager projMan = scriptor.getProjectManager();
    getExplorer().setInput(projMan.getProjects());
    final ProjectManagerActivityListener listener = getProjectManagerChangeListener();
    projMan.addActivityListener(listener);
    this.fProjectManagerListenerReg = new IRegistration() {
      @Override
      public void unregister() {
        projMan.removeActivityListener(listener);
      }
    };

    // A programmatic setSelection also fires the post-selection listener, so the first project's
    // trace points appear at once. With no projects, nothing is selected and the group gets no
    // manager.
    if (!projMan.getProjects().isEmpty()) {
      getExplorer().setSelection(new StructuredSelection(projMan.getProjects().iterator().next()), true);
    }
  }

  private ProjectManagerActivityListener getProjectManagerChangeListener() {
    if (fProjectManagerListener == null) {
      ProjectManagerActivityListener listener = new ProjectManagerActivityListener() {

        @Override
        public void activityStarted(ProjectManager manager) {
          // nothing
        }

        // Only the end of an activity matters; the table is then reloaded through the fSelf
        // wrapper.
        @Override
        public void activityEnded(ProjectManager manager) {
          getSelf().projectManagerChanged(manager);
        }
      };
      this.fProjectManagerListener = listener;
    }
    return this.fProjectManagerListener;
  }

  @Override
  public void projectManagerChanged(ProjectManager projectManager) {
    getExplorer().setInput(projectManager.getProjects());
  }

  @Override
  public void projectSelectionChanged(IStructuredSelection selection) {
    Object first = selection.getFirstElement();
    // An empty selection yields null here, so the group keeps whatever manager it last showed.
    if (first instanceof Project) {
      getInfoGroup().setManager(((Project) first).getTracePointsManager());
    }
  }

  @Override
  public void setFocus() {
    getExplorer().getControl().setFocus();
  }

  public TracePointsAndFiltersGroup getInfoGroup() {
    return fGroup;
  }

  public TableViewer getExplorer() {
    return fViewer;
  }

  public ITracePointsAndFiltersPart getSelf() {
    return fSelf;
  }

  /**
   * Each action works on the trace-points manager last given to the group, which is that of the
   * most recently selected project.
   */
  @Override
  public void actionRemoveAllTracePoints() {
    getInfoGroup().actionRemoveAll();
  }

  @Override
  public void actionRemoveTracePoint() {
    getInfoGroup().actionRemove();
  }

  @Override
  public void actionEnableAllTracePoints() {
    getInfoGroup().actionEnableAll();
  }

  @Override
  public void actionDisableAllTracePoints() {
    getInfoGroup().actionDisableAll();
  }

  @Override
  public void actionValidateTracePoints() {
    getInfoGroup().actionValidate();
  }

  @Override
  public void dispose() {
    super.dispose();
    // The reference is cleared after unregistering, so a repeated dispose does not remove the
    // listener twice.
    if (fProjectManagerListenerReg != null) {
      fProjectManagerListenerReg.unregister();
      fProjectManagerListenerReg = null;
    }
  }

  @Override
  public List<TracePoint> getCheckedTracePoints() {
    List<TracePoint> points = new ArrayList<>();
    // The cast expects the group's viewer to hold only TracePoint elements; the copy is wrapped as
    // unmodifiable so callers cannot change it.
    for (Object object : getInfoGroup().getViewer().getCheckedElements()) {
      points.add((TracePoint) object);
    }
    return Collections.unmodifiableList(points);
  }

  @Override
  public List<TracePoint> getVisibleTracePoints() {
    List<TracePoint> points = new ArrayList<>();
    // Reads the rows currently in the table in display order, so elements removed by viewer
    // filters are left out, whether checked or not.
    for (TableItem object : getInfoGroup().getViewer().getTable().getItems()) {
      points.add((TracePoint) (object.getData()));
    }
    return Collections.unmodifiableList(points);
  }

}
