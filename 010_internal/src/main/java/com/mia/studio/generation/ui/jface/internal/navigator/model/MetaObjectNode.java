package com.mia.studio.generation.ui.jface.internal.navigator.model;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;

import scriptor.generic.kernel.MetaObjectFacade;

/**
 * Navigator node for a meta object inside an artefact file; its children are CategoryNodes.
 */
public interface MetaObjectNode extends NodeContainer
{
  @Override
  public ArtefactFileNode getParent();

  /**
   * Get the Package associated to this node, as adapted from the backing file store.
   *
   * @return the package
   */
  public scriptor.generic.kernel.Package getPackage();

  /**
   * Get the MetaObject associated to this node. This method expects that the MetaObject has been defined
   * as a meta object from the metamodel and stored in the <code>fs</code> content backend.
   * If these conditions are not satisfied, this method will return <code>null</code>.
   *
   * @return the meta object
   */
  public MetaObjectFacade getMetaObject();
}
