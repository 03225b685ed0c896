/*
 * Shows transformation search results as a two-column tree: artefacts at the top level, each
 * expanding to its element matches, with a second column giving the bundle symbolic name. The
 * viewer is built in createPageControl. It is fed the current search at creation, on setInput, and
 * on every result change, where the update is posted to the display thread. A double-click opens
 * the artefact's editor. For a match, reveal also splits the match path and, by match kind, uses
 * findRule, findService or findImport to find the model element to reveal in that editor's
 * project.
 */
package com.mia.studio.transformation.ui.jface.internal.search.page;

import com.mia.common.Resolvable;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.ui.jface.internal.search.AbstractSearchResultPage;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.scn.IScenarioEditorInput;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationElementMatch;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchResult;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.ui.IMemento;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;

/**
 * Page of the search result view
 */
public class TransformationSearchResultPage extends AbstractSearchResultPage {
  /**
   * Null until createPageControl runs, which is why setInput and getViewer callers must allow for
   * it being absent.
   */
  private TreeViewer fViewer;

  /**
   * Two-level tree content: result artefacts are roots and their matches are leaves. The input is
   * cast on every change, so the viewer input must be a TransformationSearchResult or null.
   */
  private static class ResultContentProvider implements ITreeContentProvider {

    private TransformationSearchResult fInput;

    public ResultContentProvider() {}

    public void dispose() {}

    public void inputChanged(final Viewer viewer, final Object oldInput,
        final Object newInput) {
      fInput = (TransformationSearchResult) newInput;
    }

    /**
     * Before any input is set, the tree is simply empty.
     */
    public Object[] getElements(final Object inputElement) {
      Object[] result = new Object[0];
      if (fInput != null) {
        final List<MSTransformationArtefact> resources =
            fInput.getAllResults();
        result =
            resources
                .toArray(new MSTransformationArtefact[resources.size()]);
      }
      return result;
    }

    /**
     * Only artefacts have children; any other element, including a match, yields an empty array.
     */
    public Object[] getChildren(final Object parentElement) {
      Object[] result = new Object[0];
      if (parentElement instanceof MSTransformationArtefact) {
        final List<TransformationElementMatch> matches =
            fInput.getAllMatches((MSTransformationArtefact) parentElement);
        result =
            matches.toArray(new TransformationElementMatch[matches.size()]);
      }
      return result;
    }

    /**
     * A match's parent is the artefact it was found in; artefacts are roots and get null.
     */
    public Object getParent(final Object element) {
      Object parent = null;
      if (element instanceof TransformationElementMatch) {
        parent = ((TransformationElementMatch) element).getArtifact();
      }
      return parent;
    }

    /**
     * Answers from the element type alone, without consulting the result, so every artefact shows
     * an expand marker.
     */
    public boolean hasChildren(final Object element) {
      return element instanceof MSTransformationArtefact;
    }
  }

  /**
   * Non-static because it reads the page's current search to count matches per artefact.
   */
  private class ResultLabelProvider extends StyledCellLabelProvider {

    public ResultLabelProvider() {}

    @Override
    public void update(final ViewerCell cell) {
      final Object element = cell.getElement();
      if (element instanceof MSTransformationArtefact) {
        final MSTransformationArtefact resource =
            (MSTransformationArtefact) element;
        // The icon follows the artefact subtype; an artefact of any other subtype keeps no image.
        if (resource instanceof MSRuleSet) {
          cell.setImage(TransformationImageUtils
              .getImage("icons/full/obj16/rule_set.gif"));
        }
        else if (resource instanceof MSServiceSet) {
          cell.setImage(TransformationImageUtils
              .getImage("icons/full/obj16/service_set.gif"));
        }
        else if (resource instanceof MSTransformationScenario) {
          cell.setImage(TransformationImageUtils
              .getImage("icons/full/obj16/scenario.gif"));
        }
        // With a count of 1 the text is "name (1 match)", with 3 it is "name (3 matches)". Only
        // counts above 1 take the plural, so 0 gives "(0 match)".
        final int count =
            ((TransformationSearchResult) getSearch())
                .getMatchesCount(resource);
        cell.setText(MessageFormat.format("{0} ({1} match{2})",
            resource.getName(), count, count > 1 ? "es" : ""));
      }
      else if (element instanceof TransformationElementMatch) {
        final TransformationElementMatch match =
            (TransformationElementMatch) element;
        // The styled label carries style ranges, which are copied onto the cell along with its
        // text.
        final StyledString label = match.getLabel();
        cell.setText(label.getString());
        cell.setStyleRanges(label.getStyleRanges());
        // String.matches needs the whole signature to match, so only signatures ending in ".query"
        // or ".action" (for example "x.query") get the QARule image, whatever their recorded kind.
        if (match.getSignature().matches(".*\\.(query|action)")) {
          cell.setImage(TransformationImageUtils.getKindImage("QARule"));
        }
        else {
          cell.setImage(TransformationImageUtils.getKindImage(match.getKind()));
        }
      }
    }
  }

  /**
   * No page state is saved or restored, and focus is left unchanged.
   */
  @Override
  public void restoreState(final IMemento memento) {}

  @Override
  public void saveState(final IMemento memento) {}

  @Override
  public void setFocus() {}

  @Override
  protected Control createPageControl(final Composite container) {
    // Columns are sized by weight: column 0 is 200 with a 150-pixel minimum, column 1 is 150 with
    // 100, and any further column is 75 with 50. All columns are resizable.
    container.setLayout(new TreeColumnLayout() {
      @Override
      protected ColumnLayoutData getLayoutData(final Scrollable tableTree,
          final int columnIndex) {
        ColumnLayoutData layoutData;
        switch (columnIndex) {
          case 0:
            layoutData = new ColumnWeightData(200, 150, true);
            break;
          case 1:
            layoutData = new ColumnWeightData(150, 100, true);
            break;

          default:
            layoutData = new ColumnWeightData(75, 50, true);
            break;
        }
        return layoutData;
      }
    });

    // FULL_SELECTION highlights the whole row across both columns.
    fViewer = new TreeViewer(container, SWT.FULL_SELECTION);
    fViewer.setContentProvider(new ResultContentProvider());
    fViewer.getTree().setHeaderVisible(true);
    fViewer.getTree().setLinesVisible(true);
    fViewer.setComparator(new ViewerComparator());
    // Publishing the viewer as the site's selection provider lets the registered context menu and
    // other site listeners see the selected artefacts and matches.
    getSite().setSelectionProvider(fViewer);
    // These helpers all use fViewer, so they must run after the viewer is created.
    createViewerColumns();
    createContextMenu();
    installDoubleClickListener();

    // A search may already have been set before the control existed; it is applied here because
    // setInput skips the viewer while it is null.
    if (getSearch() != null) {
      fViewer.setInput(getSearch());
    }

    return container;
  }

  @Override
  public void setInput(final ISearchResult search, final Object uiState) {
    // The superclass keeps the search for getSearch. The viewer is updated only once it has been
    // created.
    super.setInput(search, uiState);
    if (fViewer != null) {
      fViewer.setInput(search);
    }
  }

  /**
   * The first column uses the styled result label; the second shows the project as a bundle
   * symbolic name. For a match, that name is taken from the match's artefact.
   */
  private void createViewerColumns() {
    TreeViewerColumn viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    viewerColumn.setLabelProvider(new ResultLabelProvider());
    viewerColumn.getColumn().setText("Result");

    viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    viewerColumn.getColumn().setText("Project");
    viewerColumn.setLabelProvider(new CellLabelProvider() {

      @Override
      public void update(final ViewerCell cell) {
        String projectName = null;
        final Object element = cell.getElement();
        if (element instanceof TransformationElementMatch) {
          projectName =
              ((TransformationElementMatch) element).getArtifact()
                  .getBundleSymbolicName();
        }
        else if (element instanceof MSTransformationArtefact) {
          projectName =
              ((MSTransformationArtefact) element).getBundleSymbolicName();
        }
        // Elements of any other type get null text.
        cell.setText(projectName);
      }
    });
  }

  private void installDoubleClickListener() {
    // An artefact just opens its editor. A match opens its artefact's editor, and then reveals the
    // matched element only if an editor came back.
    fViewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(final DoubleClickEvent event) {
        final Object obj =
            ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (obj instanceof MSTransformationArtefact) {
          ITransformationEditorHelper.INSTANCE
              .openEditor((MSTransformationArtefact) obj);
        }
        else if (obj instanceof TransformationElementMatch) {
          final TransformationElementMatch match =
              (TransformationElementMatch) obj;
          final IResolvableEditor editor =
              ITransformationEditorHelper.INSTANCE.openEditor(match
                  .getArtifact());
          if (editor != null) {
            reveal(editor, match);
          }
        }
      }
    });
  }

  /**
   * The project comes from the editor input's unit, for either unit or scenario inputs. Any other
   * input gives null, which makes reveal do nothing.
   */
  private static Project findProject(final IResolvableEditor editor) {
    Project aProject = null;
    if (editor.getResolvableEditorInput() instanceof IUnitEditorInput) {
      aProject =
          ((IUnitEditorInput) editor.getResolvableEditorInput()).getUnit()
              .getProject();
    }
    else if (editor.getResolvableEditorInput() instanceof IScenarioEditorInput) {
      aProject =
          ((IScenarioEditorInput) editor.getResolvableEditorInput()).getUnit()
              .getProject();
    }
    return aProject;
  }

  /**
   * Needs both a match path and a project. QARule paths get the artefact name prepended, so "A\B"
   * becomes [set, A, B] for findRule. A Service path whose last segment ends in .action or .query
   * is a rule: that segment is dropped and the name prepended, so "A\x.query" becomes [set, A].
   * Other Service paths use segment 0 as the set and segment 1 as the service name, with the
   * parameter count. Import paths use segment 0 as the set and segment 1 as the import. Any other
   * kind reveals nothing.
   */
  protected static void reveal(final IResolvableEditor editor,
      final TransformationElementMatch match) {

    Resolvable manageable = null;

    Project aProject = findProject(editor);
    if (match.getPath() != null && aProject != null) {
      // match paths are backslash-separated
      final String[] path = match.getPath().split("\\\\");
      if ("QARule".equals(match.getKind())) {
        final String[] newPath = new String[path.length + 1];
        newPath[0] = match.getArtifact().getName();
        System.arraycopy(path, 0, newPath, 1, path.length);
        manageable = findRule(aProject, newPath);
      }
      else if ("Service".equals(match.getKind())) {
        if (path[path.length - 1].matches(".*\\.(action|query)$")) {
          final String[] newPath = new String[path.length];
          newPath[0] = match.getArtifact().getName();
          System.arraycopy(path, 0, newPath, 1, path.length - 1);
          manageable = findRule(aProject, newPath);
        }
        else {
          manageable =
              findService(aProject, match.getArtifact(), path,
                  match.getParametersCount());
        }
      }
      else if ("Import".equals(match.getKind())) {
        manageable = findImport(aProject, match.getArtifact(), path);
      }
    }
    // If nothing resolves, the editor opens but no element is selected.
    if (manageable != null) {
      editor.revealElement(manageable, false);
    }
  }

  /**
   * The menu manager starts empty; registering it with the part site lets other contributions add
   * actions for the viewer's selection.
   */
  private void createContextMenu() {
    final MenuManager menuManager = new MenuManager();
    final Menu menu = menuManager.createContextMenu(fViewer.getControl());
    fViewer.getControl().setMenu(menu);
    getPart().getSite().registerContextMenu(menuManager, fViewer);
  }

  @Override
  public void searchResultChanged(final SearchResultEvent event) {
    // Result events can arrive outside the UI thread, so the input reset is posted to the display
    // thread. Resetting the input rebuilds the whole tree rather than updating it piece by piece.
    getPart().getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        getViewer().setInput(event.getSearchResult());
      }
    });
  }

  /**
   * Returns null before createPageControl has run.
   */
  public TreeViewer getViewer() {
    return fViewer;
  }

  /**
   * Expects at least two path segments: segment 0 names the rule or service set, and segment 1
   * names the import. Artefacts that are neither rule sets nor service sets, and missing units,
   * give null.
   */
  protected static Resolvable findImport(final Project aProject,
      final MSTransformationArtefact artifact, final String[] path) {
    Resolvable result = null;
    ProjectUnit unit = null;
    if (artifact instanceof MSRuleSet) {
      unit = aProject.getRuleSet(path[0]);
    }
    else if (artifact instanceof MSServiceSet) {
      unit = aProject.getServiceSet(path[0]);
    }
    if (unit != null) {
      result = unit.getImport(path[1]);
    }
    return result;
  }

  /**
   * Every artefact that is not a rule set is looked up as a service set. Only public services with
   * the given name and parameter count are found; a missing provider or find result gives null.
   */
  protected static Service findService(final Project aProject,
      final MSTransformationArtefact artifact, final String[] path,
      final int nbParameters) {
    Service service = null;
    ServiceProvider provider;
    if (artifact instanceof MSRuleSet) {
      provider = aProject.getRuleSet(path[0]);
    }
    else {
      provider = aProject.getServiceSet(path[0]);
    }
    if (provider != null) {
      final Service.FindResult sfr =
          provider
              .findService(path[1], nbParameters, VisibilityKind.PUBLIC);
      if (sfr != null) {
        service = sfr.getService();
      }
    }
    return service;
  }

  /**
   * Segment 0 names the rule set, segment 1 a direct child of its root rule, and each later
   * segment a child of the previous rule, so at least two segments are required. If path[1] is
   * missing the result is null. A later miss stops the descent and returns the deepest rule found:
   * for [RS, A, B, X] with no X under B, the result is B.
   */
  protected static Rule findRule(final Project project, final String[] path) {
    Rule rule = null;
    final RuleSet ruleSet = project.getRuleSet(path[0]);
    if (ruleSet != null && path.length > 0) {
      rule = ruleSet.getRootRule().getSubRule(path[1]);
      for (int i = 2; i < path.length && rule != null; i++) {
        final Rule subRule = rule.getSubRule(path[i]);
        if (subRule != null) {
          rule = subRule;
        }
        else {
          break;
        }
      }
    }
    return rule;
  }
}
