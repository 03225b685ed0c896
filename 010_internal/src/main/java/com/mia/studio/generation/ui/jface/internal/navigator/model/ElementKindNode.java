/*
 * Container node for one element kind under a category node, identified by a kind string.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model;

import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;

public interface ElementKindNode extends NodeContainer
{
  @Override
  public CategoryNode getParent();

  String getKind();
}
