package com.mia.studio.generation.ui.jface.internal.view.script;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.ItemNode;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import scriptor.generic.kernel.PackageElement;

/**
 * This viewer is a viewer for script references. It displays, as a tree, the references given by an
 * {@link IScriptReferences} for its root element.
 */
public class ScriptsView extends ViewPart {

  /**
   * Must match the view id used by the workbench, since showReferencesView opens the view by this
   * string.
   */
  public static final String VIEW_ID = "com.mia.studio.generation.ui.jface.view.ScriptReference"; //$NON-NLS-1$

  /** The viewer of this view. */
  private TreeViewer fViewer;

  private TreeViewerColumn fRefColumn;

  private ReferencesLabelProvider fRefLabelProvider;

  @Override
  public void createPartControl(Composite parent) {
    final Composite treeContainer = new Composite(parent, SWT.NONE);
    // Column weights and minimum widths: name 200/150, package 150/100, any later column 75/50,
    // all resizable.
    treeContainer.setLayout(new TreeColumnLayout() {
      @Override
      protected ColumnLayoutData getLayoutData(Scrollable tableTree, int columnIndex) {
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

    fViewer = new TreeViewer(treeContainer, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // The content provider must also implement IHierarchyAware, as updateWith casts it to that
    // interface.
    fViewer.setContentProvider(new ReferencesContentProvider());

    fViewer.getTree().setHeaderVisible(true);

    // Columns need the viewer and create the label provider that updateWith later relies on, so
    // this must run before any update.
    createViewerColumns();

    createContextMenu();

    installDoubleClickListener();

    // Allow the workbench to update the actions with this viewer
    getSite().setSelectionProvider(fViewer);
  }

  /**
   * Create the context menu of this viewer.
   */
  private void createContextMenu() {
    final MenuManager menuManager = new MenuManager();
    final Menu menu = menuManager.createContextMenu(fViewer.getControl());
    fViewer.getControl().setMenu(menu);
    // Registering with the site lets other plug-ins add entries to this menu.
    getSite().registerContextMenu(menuManager, fViewer);
  }

  /**
   * Create all the columns and displayers for each column. This view will have 4 columns : <br/>
   * - The referenced artifact <br/>
   * - The package of the artifact <br/>
   * - The category of the artifact <br/>
   * - The type of the artifact
   */
  private void createViewerColumns() {
    TreeViewerColumn viewerColumn;

    // Create artifact information: name
    viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    fRefLabelProvider = new ReferencesLabelProvider();
    viewerColumn.setLabelProvider(fRefLabelProvider);
    fRefColumn = viewerColumn;

    // Create artifact information: package
    viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    viewerColumn.getColumn().setText("Package"); //$NON-NLS-1$
    viewerColumn.setLabelProvider(new CellLabelProvider() {
      @Override
      public void update(ViewerCell cell) {
        final ItemNode node = (ItemNode) cell.getElement();
        final PackageElement element = getPackageElement(node);
        scriptor.generic.kernel.Package pkg = null;
        if (element != null) {
          pkg = element.getPackage();
        }
        if (pkg == null) {
          // Shows the literal text "null" when the element or its package cannot be resolved.
          cell.setText("null"); //$NON-NLS-1$
        } else {
          cell.setText(pkg.getName());
        }
        cell.setImage(GenerationImageUtils.getImage("icons/full/obj16/package_obj.gif")); //$NON-NLS-1$
      }
    });

    // Create the artifact category
    viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    viewerColumn.getColumn().setText("Category"); //$NON-NLS-1$
    viewerColumn.setLabelProvider(new CellLabelProvider() {
      @Override
      public void update(ViewerCell cell) {
        final ItemNode node = (ItemNode) cell.getElement();
        // Rows whose item is not a PackageElementReference keep an empty cell.
        if (node.getItem() instanceof PackageElementReference) {
          final PackageElementReference ref = (PackageElementReference) node.getItem();
          cell.setText(ref.getCategoryRef().getCategoryName());
          cell.setImage(GenerationImageUtils.getImage("icons/full/eview16/category.gif")); //$NON-NLS-1$
        }
      }
    });

    // Create the artifact type
    viewerColumn = new TreeViewerColumn(fViewer, SWT.LEFT);
    viewerColumn.getColumn().setText("Type"); //$NON-NLS-1$
    viewerColumn.setLabelProvider(new CellLabelProvider() {
      @Override
      public void update(ViewerCell cell) {
        final ItemNode node = (ItemNode) cell.getElement();
        if (node.getItem() instanceof PackageElementReference) {
          final PackageElementReference ref = (PackageElementReference) node.getItem();
          cell.setText(ref.getCategoryRef().getMetaObject().getMetaObjectUnambiguousName());
          cell.setImage(ImageUtils.getMetaObjectImage());
        }
      }
    });
  }

  /**
   * With this method it will allows to get the package element from different kind of objects...
   *
   * @param obj
   *            the object to test.
   * @return the package element it may represent.
   */
  protected static PackageElement getPackageElement(Object obj) {
    PackageElement elt = null;
    // Accepts a bare element, a node wrapping an element or a reference, or a bare reference;
    // anything else gives null.
    if (obj instanceof PackageElement) {
      elt = (PackageElement) obj;
    } else if (obj instanceof ItemNode) {
      final ItemNode node = (ItemNode) obj;
      if (node.getItem() instanceof PackageElement) {
        elt = (PackageElement) node.getItem();
      } else if (node.getItem() instanceof PackageElementReference) {
        try {
          // Resolving a reference may throw; the failure is logged as a warning and null returned
          // so the row still renders.
          elt = ((PackageElementReference) node.getItem()).getPackageElement();
        } catch (final Exception ex) {
          MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
        }
      }
    } else if (obj instanceof PackageElementReference) {
      try {
        elt = ((PackageElementReference) obj).getPackageElement();
      } catch (final Exception ex) {
        MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
      }
    }
    return elt;
  }

  /**
   * This method will add a double click listener to open the editor of the selected package element.
   */
  private void installDoubleClickListener() {
    fViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object obj = selection.getFirstElement();
        // Only the first selected element is opened even when several rows are selected.
        final PackageElement elt = getPackageElement(obj);
        if (elt != null) {
          // Nothing opens when the selection cannot be resolved to a package element.
          IEditorUtils.INSTANCE.openPackageEditorFor(elt);
        }
      }
    });
  }

  @Override
  public void setFocus() {
    // Nothing to do
  }

  /**
   * Update this view with the active part.
   */
  public void updateFromActivePart() {
    // Fails with a null pointer when the window has no active page.
    final IAdaptable part = getSite().getWorkbenchWindow().getActivePage().getActivePart();
    updateFromPart(part);
  }

  /**
   * Update from the given part.
   *
   * @param part
   *            the part used to update this view.
   */
  public void updateFromPart(IAdaptable part) {
    IScriptReferences references = null;

    IAdaptable realPart = part;

    // If the active part is an inner part it will get
    // the root editor (the package editor)
    if (part instanceof IPackageInnerEditor) {
      // Inner editors defer to their master package editor, which is expected to provide the
      // references.
      realPart = ((IPackageInnerEditor) part).getMasterEditor();
    }

    if (realPart != null) {
      // The part's own adapter is tried first, then adapters registered with the platform adapter
      // manager.
      references = realPart.getAdapter(IScriptReferences.class);
      if (references == null) {
        references = Platform.getAdapterManager().getAdapter(realPart, IScriptReferences.class);
      }
    }

    // A null result still updates the view, clearing it and showing the no-reference title.
    updateWith(references);
  }

  /**
   * Update display with this reference list.
   *
   * @param references
   *            the references.
   */
  public void updateWith(IScriptReferences references) {
    // The label provider must get the new model before setInput triggers relabeling.
    fRefLabelProvider.updateWith(references, (IHierarchyAware) fViewer.getContentProvider());
    fViewer.setInput(references);
    // Level 2 shows the root and its direct references expanded.
    fViewer.expandToLevel(2);

    String title = Messages.ScriptsView_NoRefToDisplay;

    if (references != null) {
      // Counts only the root's direct references, not the whole tree.
      final int count = references.getReferencesOf(references.getType(), references.getElement()).size();
      String plural;
      // Zero or one gives singular wording, two or more the plural suffix.
      if (count > 1) {
        plural = "s"; //$NON-NLS-1$
      } else {
        plural = ""; //$NON-NLS-1$
      }

      // Define the text for the description component of columns
      switch (references.getType()) {
        case ReferenceToThis:
          title = MessageFormat.format(Messages.ScriptsView_TitleRefToThis, count, references.getElement()
              .getElementName(), plural);
          break;
        case ReferenceToCalled:
          title = MessageFormat.format(Messages.ScriptsView_TitleRefToCalled, count, references.getElement()
              .getElementName(), plural);
          break;
        case DeclarationOfThis:
          title = MessageFormat.format(Messages.ScriptsView_TitleDeclarationOfThis, count, references.getElement()
              .getElementName(), plural);
          break;
        case DeclarationOfCalled:
          title = MessageFormat.format(Messages.ScriptsView_TitleDeclarationOfCalled, count, references.getElement()
              .getElementName(), plural);
          break;
      }
    }
    // The first column has no fixed header text; the title is shown there instead.
    fRefColumn.getColumn().setText(title);
  }

  /**
   * Shows the references view with this reference list.
   *
   * @param page
   *            the page to display the view in.
   * @param references
   *            the references list.
   */
  public final static void showReferencesView(IWorkbenchPage page, IScriptReferences references) {

    try {
      final IViewPart part = page.showView(VIEW_ID);
      // If the returned part is not a ScriptsView, the view is shown but its contents stay as they
      // were.
      if (part instanceof ScriptsView) {
        ((ScriptsView) part).updateWith(references);
      }
    } catch (final PartInitException e) {
      // A view that cannot be opened is only logged; the caller is not told.
      MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
    }
  }
}
