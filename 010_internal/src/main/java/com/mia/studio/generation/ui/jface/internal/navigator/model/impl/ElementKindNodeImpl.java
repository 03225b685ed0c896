/*
 * Element-kind node whose kind is the last segment of its location, used for its label, icon and
 * debug text; its children become package-element nodes built by the factory.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ElementKindNodeImpl extends AbstractNodeContainer implements ElementKindNode
{
  ElementKindNodeImpl(IResource resource)
  {
    super(resource);
  }

  @Override
  protected Node createChild(IResource resource)
  {
    // Passing this node makes it the parent returned by each created child.
    return GenerationNodeFactory.INSTANCE.createPackageElement(this, resource);
  }

  @Override
  public String toString()
  {
    return getKind();
  }

  @Override
  public String getKind()
  {
    return getLocation().lastSegment();
  }

  @Override
  public CategoryNode getParent()
  {
    // Only the factory-made subclass knows its parent, so calling this on a plain instance fails.
    throw new UnsupportedOperationException();
  }

  @Override
  public Image getImage()
  {
    return GenerationImageUtils.getKindsImage(getKind(), false);
  }

  @Override
  public StyledString getLabel()
  {
    return new StyledString(getKind());
  }
}
