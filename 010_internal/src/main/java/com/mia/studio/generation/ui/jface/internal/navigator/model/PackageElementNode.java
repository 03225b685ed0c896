package com.mia.studio.generation.ui.jface.internal.navigator.model;

import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.generation.core.util.PackageElementReference;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

/**
 * Leaf node for one package element, four levels below the artefact file: element kind, category,
 * meta object, artefact file.
 */
public interface PackageElementNode extends Node
{
  @Override
  public ElementKindNode getParent();

  /**
   * Get the Package associated to this node. This method expects that the Package has been defined
   * from a generation package and stored in the <code>fs</code> content backend.
   * If these conditions are not satisfied, this method will return <code>null</code>.
   *
   * @return the package
   */
  public scriptor.generic.kernel.Package getPackage();

  /**
   * Get the Category associated to this node.
   *
   * @return the Category
   */
  public Category getCategory();

  /**
   * Get the MetaObject associated to this node. This method expects that the MetaObject has been defined
   * from a generation package and stored in the <code>fs</code> content backend.
   * If these conditions are not satisfied, this method will return <code>null</code>.
   *
   * @return the meta object
   */
  public MetaObjectFacade getMetaObject();

  /**
   * Get the reference to the PackageElement associated to this node. This method expects that the PackageElement has been defined
   * from a generation package.
   * If these conditions are not satisfied, this method will return <code>null</code>.
   *
   * @return the PackageElement reference
   */
  public PackageElementReference getPackageElementRef();

  /**
   * Get the PackageElement associated to this node. This method expects that the PackageElement has been defined
   * from a generation package and only works if the artefact containing the package element
   * has been uploaded to the model.
   * If these conditions are not satisfied, this method will return <code>null</code>.
   *
   * @return the PackageElement
   */
  public PackageElement getPackageElement();
}
