package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers.ShowWhitespacesHandler;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.ParameterValueLabelProvider;

import java.util.LinkedList;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A support for showing a hover popup with parameter details when hovering
 * a tree viewer element.
 */
public final class VariableToolTipSupport extends ToolTip {

  /** The delay in milliseconds after which the information popup appears. */
  private final static int POPUP_DELAY = 3;

  /** The minimal size of details popup. */
  private static final Point MIN_SIZE = new Point(150, 100);

  /** The tree viewer to show popups for. */
  private final TreeViewer fTreeViewer;

  /** The label provider used by the tree viewer. */
  private final ParameterValueLabelProvider fLabelProvider;

  /**
   * Creates a new tool tip handler.
   *
   * @param viewer the viewer.
   */
  private VariableToolTipSupport(final TreeViewer viewer, final ParameterValueLabelProvider labelProvider) {
    // The tool tip is bound to the tree control, so event coordinates are in tree coordinates and
    // match tree.getItem lookups.
    super(viewer.getControl());
    fTreeViewer = viewer;
    fLabelProvider = labelProvider;
    // Only a few milliseconds, so the popup shows almost as soon as the pointer rests on an item.
    setPopupDelay(POPUP_DELAY);
    setRespectDisplayBounds(true);
    setHideOnMouseDown(true);
  }

  /*
   * @see org.eclipse.jface.window.ToolTip#createToolTipContentArea(org.eclipse.swt.widgets.Event, org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Composite createToolTipContentArea(final Event event, final Composite parent) {
    final Tree tree = fTreeViewer.getTree();
    Composite area = new Composite(parent, SWT.NONE);
    area.setBackground(event.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    area.setForeground(event.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    area.setLayout(new GridLayout(1, false));
    // shouldCreateToolTip creates the popup only when an item lies under this same point, so
    // computePath gets a non-null item here.
    TreeItem item = tree.getItem(new Point(event.x, event.y));
    Control control = createDefaultContent(area, computePath(item));
    control.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
    // pack gives the control its preferred size, which is then enlarged to at least MIN_SIZE in
    // each direction. For example, content of 80x40 gives an area of 150x100, and content of
    // 300x60 gives 300x100.
    control.pack();
    Point size = control.getSize();
    area.setSize(Math.max(MIN_SIZE.x, size.x), Math.max(MIN_SIZE.y, size.y));
    return area;
  }

  /*
   * @see org.eclipse.jface.window.ToolTip#shouldCreateToolTip(org.eclipse.swt.widgets.Event)
   */
  @Override
  protected boolean shouldCreateToolTip(final Event event) {
    final Tree tree = fTreeViewer.getTree();
    TreeItem item = tree.getItem(new Point(event.x, event.y));
    if (item != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the viewer's default tool tip implementation. The
   * implementation shows the details of a parameter element using a
   * text viewer.
   *
   * @param container   the parent composite to which the text viewer has to be added to.
   * @param path        The selected tree path.
   * @return the viewer's default tool tip implementation
   */
  private Control createDefaultContent(final Composite container, final TreePath path) {
    TextViewer viewer = new TextViewer(container, SWT.NONE);
    StyledString content = fLabelProvider.getLastSegmentText(path, false);
    viewer.setEditable(false);
    viewer.setDocument(new Document(content.getString()));
    // The popup follows the current toggle state of the show-whitespace command.
    ShowWhitespacesHandler.update(viewer);
    return viewer.getTextWidget();
  }

  /**
   * Computes the tree path from the given item.
   *
   * @param item the item to compute the path for.
   * @return the computed path.
   */
  private static TreePath computePath(final TreeItem item) {
    // The loop walks from the item up to the root and prepends each element, so the path is root
    // first. For example, C under B under A yields [A, B, C]. The item must not be null because
    // the first pass dereferences it.
    LinkedList<Object> pathElements = new LinkedList<Object>();
    TreeItem anItem = item;
    do {
      pathElements.addFirst(anItem.getData());
      anItem = anItem.getParentItem();
    }
    while (anItem != null);
    return new TreePath(pathElements.toArray());
  }

  /**
   * Installs a tree tool tip handler on the given tree.
   *
   * @param viewer the viewer.
   */
  public static void install(final TreeViewer viewer, final ParameterValueLabelProvider labelProvider) {
    VariableToolTipSupport support = new VariableToolTipSupport(viewer, labelProvider);
    // The instance is stored under the class name so that uninstall can find and deactivate it
    // later.
    viewer.setData(VariableToolTipSupport.class.getName(), support);
    support.activate();
  }

  /**
   * Removes the installed tool tip support.
   *
   * @param viewer the viewer to remove the tool tip support from.
   */
  public static void uninstall(final TreeViewer viewer) {
    // If nothing was installed, this does nothing.
    VariableToolTipSupport support = (VariableToolTipSupport) viewer.getData(VariableToolTipSupport.class.getName());
    if (support != null) {
      support.deactivate();
      viewer.setData(VariableToolTipSupport.class.getName(), null);
    }
  }
}
