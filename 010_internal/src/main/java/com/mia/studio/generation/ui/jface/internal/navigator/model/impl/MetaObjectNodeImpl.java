/*
 * Meta-object node whose children are category nodes and whose label is derived from the last
 * location segment through IFileUtils.virtualToElementName. Package and meta object are both
 * adapted from the backing file store.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.MetaObjectFacade;

public class MetaObjectNodeImpl extends AbstractNodeContainer implements MetaObjectNode
{
  /**
   * Cached result of adaptFromStore; it stays null and is retried on each call while the store
   * yields nothing.
   */
  private MetaObjectFacade fMetaObject;

  MetaObjectNodeImpl(IResource resource)
  {
    super(resource);
  }

  @Override
  protected Node createChild(IResource resource)
  {
    return GenerationNodeFactory.INSTANCE.createCategory(this, resource);
  }

  @Override
  public scriptor.generic.kernel.Package getPackage()
  {
    // Not cached, so each call adapts from the store again.
    return adaptFromStore(scriptor.generic.kernel.Package.class);
  }

  @Override
  public MetaObjectFacade getMetaObject()
  {
    if (fMetaObject == null)
    {
      fMetaObject = adaptFromStore(MetaObjectFacade.class);
    }
    return fMetaObject;
  }

  @Override
  public ArtefactFileNode getParent()
  {
    // Plain instances throw; the factory subclass supplies the parent artefact file node.
    throw new UnsupportedOperationException();
  }

  @Override
  public Image getImage()
  {
    return ImageUtils.getMetaObjectImage();
  }

  @Override
  public StyledString getLabel()
  {
    // The location segment is converted with virtualToElementName rather than shown raw, unlike
    // the debug text below.
    return new StyledString(IFileUtils.virtualToElementName(getLocation().lastSegment()));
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
