package com.mia.studio.generation.ui.jface.internal.view.script;

import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.ScriptReferences;
import com.mia.studio.generation.ui.jface.internal.viewers.ItemNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider for the script table with a new concept : hierarchy. In fact, the table is made of nodes with
 * parents and children, then the displayed objects will be decorated with tree indenters to display the hierarchy.
 */
public class ReferencesContentProvider implements ITreeContentProvider, IHierarchyAware {

  /** The model. */
  private IScriptReferences references;

  /** To keep a link between a node and children. */
  private final Map<Object, Object> childToParentMap = new HashMap<Object, Object>();

  /** The list of root children. */
  private final List<Object> roots = new ArrayList<Object>();

  /** {@inheritDoc} */
  @Override
  public void dispose() {
    // Nothing to do
  }

  /** {@inheritDoc} */
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // The check is against the concrete ScriptReferences class, so any other IScriptReferences
    // input leaves the previous model in place while the maps below are still cleared.
    if (newInput instanceof ScriptReferences) {
      references = (IScriptReferences) newInput;
    }
    // Parent links and roots belong to the old input; keeping them would give wrong depths and
    // false cycles for the new tree.
    childToParentMap.clear();
    roots.clear();
  }

  /**
   * The elements are the roots of the tree, ie. the reference itself.
   */
  @Override
  public Object[] getElements(Object inputElement) {
    Object[] result;

    if (inputElement instanceof IScriptReferences) {
      result = new Object[] { new ItemNode(((IScriptReferences) inputElement).getElement()) };
    } else {
      result = new Object[0];
    }

    return result;
  }

  /** Gives children of a particular node. */
  @Override
  public Object[] getChildren(Object parentElement) {
    Object[] children = null;

    // A node whose item already appears higher on its own path gets no children, which stops
    // infinite expansion of recursive references.
    if (hasCycle(parentElement)) {
      children = new Object[0];
    } else if (references != null) {
      Object[] items;
      // Assumes every node handed in is an ItemNode wrapping a PackageElementReference; any other
      // element fails the cast.
      items = references.getReferencesOf(references.getType(), (PackageElementReference) ((ItemNode) parentElement).getItem()).toArray();
      children = new Object[items.length];
      for (int i = 0; i < items.length; i++) {
        // Each child gets a fresh ItemNode, so the same reference under two parents is two
        // distinct nodes with their own parent links.
        children[i] = new ItemNode(items[i]);
      }
    }
    if (children == null) {
      children = new Object[0];
    }
    for (final Object child : children) {
      // The parent link is recorded only when children are fetched, so getParent, getDepth and
      // hasCycle know a node only after its parent was expanded.
      childToParentMap.put(child, parentElement);
    }
    // Compared by identity with the model element, not with the ItemNode wrapper built in
    // getElements.
    if ((references != null) && (references.getElement() == parentElement)) {
      roots.clear();
      for (final Object root : children) {
        roots.add(root);
      }
    }

    return children;
  }

  @Override
  public Object getParent(Object element) {
    return childToParentMap.get(element);
  }

  /**
   * Default has children to true.
   */
  @Override
  public boolean hasChildren(Object element) {
    // Always true so every node shows an expander; a leaf's children are only found when it is
    // expanded.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isAncestor(Object object, Object ancestorObject) {
    boolean result = false;

    if ((object != null) && (ancestorObject != null)) {
      final Object ancestorItem = ((ItemNode) ancestorObject).getItem();
      if (ancestorItem != null) {
        Object parent = object;
        while (!result && (parent != null)) {
          // Compares wrapped items with equals, so two different ItemNode objects over equal
          // references count as the same ancestor.
          result = ancestorItem.equals(((ItemNode) parent).getItem());
          parent = getParent(parent);
        }
      }
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public int getDepth(Object node) {
    int depth = 0;

    // Walks parent links up to a node with no recorded parent; a root gives 0, its children 1,
    // their children 2.
    Object parent = getParent(node);
    while (parent != null) {
      depth++;
      parent = getParent(parent);
    }

    return depth;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasCycle(Object element) {
    boolean result = false;

    if (element != null) {
      final Object parent = getParent(element);
      // Starts from the parent so the element does not match itself; true only if an equal item
      // sits somewhere above it.
      result = (parent != null) && isAncestor(parent, element);
    }

    return result;
  }

}
