package com.mia.studio.generation.ui.jface.internal.view.script;

/**
 * A hierarchy aware object. This interface is intended to ease the use of building hierarchy of objects with simple
 * questions on the hierachy like cycles or lenght of a hierarchy path.
 */
public interface IHierarchyAware {

  /**
   * The depth of a node, the root node will have zero.
   * 
   * @param node
   *            the node to get the depth of.
   * @return the depth.
   */
  public int getDepth(Object node);

  /**
   * Test if an object is parent of another element.
   * 
   * @param element
   *            the element to test.
   * @param ancestor
   *            the eventual ancestor of element.
   * @return true if any of the parent of element is equals to the given ancestor.
   */
  public boolean isAncestor(Object element, Object ancestor);

  /**
   * Determines if the given element has a cycle in the hierarchy.
   *
   * @param element
   *            the element to check
   * @return true if the given element has a cycle in the hierarchy.
   */
  public boolean hasCycle(Object element);
}
