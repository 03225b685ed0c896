/*
 * Category node backed by a resource, whose name comes from the last location segment and whose
 * category is resolved through a reference adapted from the file store. Instances get a real
 * parent only through the factory's anonymous subclasses.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;
import com.mia.studio.generation.core.util.CategoryReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.Category;

class CategoryNodeImpl extends AbstractNodeContainer implements CategoryNode
{
  CategoryNodeImpl(IResource resource)
  {
    super(resource);
  }

  @Override
  protected Node createChild(IResource resource)
  {
    // Each child resource under a category becomes an element-kind node whose parent is this node.
    return GenerationNodeFactory.INSTANCE.createElementKind(this, resource);
  }

  @Override
  public MetaObjectNode getParent()
  {
    // Plain instances have no parent link; GenerationNodeFactoryImpl overrides this to return the
    // captured parent.
    throw new UnsupportedOperationException();
  }

  @Override
  public Category getCategory()
  {
    Category category = null;

    try
    {
      // Any failure, including a null reference from the store, is logged at debug level and
      // yields null instead of propagating.
      category = getCategoryRef().getCategory();
    }
    catch (Exception ex)
    {
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
    }

    return category;
  }

  @Override
  public CategoryReference getCategoryRef()
  {
    return adaptFromStore(CategoryReference.class);
  }

  @Override
  public Image getImage()
  {
    return GenerationImageUtils.getImage("icons/full/eview16/category.gif");
  }

  @Override
  public StyledString getLabel()
  {
    return new StyledString(getLocation().lastSegment());
  }

  //------------//
  // D E B U G  //
  //------------//

  @Override
  public String toString()
  {
    return getLocation().lastSegment();
  }
}
