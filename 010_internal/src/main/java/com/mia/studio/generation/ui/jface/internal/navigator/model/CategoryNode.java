/*
 * Navigator tree node for a category, placed under a meta-object node, giving both a category
 * reference and the resolved category.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model;

import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.generation.core.util.CategoryReference;

import scriptor.generic.kernel.Category;

public interface CategoryNode extends NodeContainer
{
  @Override
  public MetaObjectNode getParent();

  public CategoryReference getCategoryRef();

  public Category getCategory();
}
