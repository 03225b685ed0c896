package com.mia.studio.generation.ui.jface.internal.navigator.model;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.impl.GenerationNodeFactoryImpl;

import org.eclipse.core.resources.IResource;

/**
 * Factory used to instantiate nodes
 */
public interface GenerationNodeFactory extends NodeFactory
{
  /**
   * Shared factory instance; the node implementations create their children through it, so
   * replacing it changes how the whole tree is built.
   */
  GenerationNodeFactory INSTANCE = new GenerationNodeFactoryImpl();

  /**
   * Create a CategoryNode from scratch, along with its parent nodes.
   *
   * @param resource Backing resource
   * @return New CategoryNode
   */
  CategoryNode createCategory(IResource resource);

  /**
   * Create a PackageElementNode from scratch, along with its parent nodes.
   *
   * @param resource Backing resource
   * @return New PackageElementNode
   */
  PackageElementNode createPackageElement(IResource resource);

  /**
   * Create a MetaObjectNode from scratch, along with its parent nodes.
   *
   * @param resource Backing resource
   * @return New MetaObjectNode
   */
  MetaObjectNode createMetaObject(IResource resource);

  /**
   * Create an ElementKindNode from scratch, along with its parent nodes.
   *
   * @param resource Backing resource
   * @return New ElementKindNode
   */
  ElementKindNode createElementKind(IResource resource);

  /**
   * Create a CategoryNode under an existing parent node.
   *
   * @param parent   Parent node
   * @param resource Backing resource
   * @return CategoryNode associated to the input resource
   */
  CategoryNode createCategory(MetaObjectNode parent, IResource resource);

  /**
   * Create a MetaObjectNode under an existing parent node.
   *
   * @param parent   Parent node
   * @param resource Backing resource
   * @return MetaObjectNode associated to the input resource
   */
  MetaObjectNode createMetaObject(ArtefactFileNode parent, IResource resource);

  /**
   * Create an ElementKindNode under an existing parent node.
   *
   * @param parent   Parent node
   * @param resource Backing resource
   * @return ElementKindNode associated to the input resource
   */
  ElementKindNode createElementKind(CategoryNode parent, IResource resource);

  /**
   * Create a PackageElementNode under an existing parent node.
   *
   * @param parent   Parent node
   * @param resource Backing resource
   * @return PackageElementNode associated to the input resource
   */
  PackageElementNode createPackageElement(ElementKindNode parent, IResource resource);
}
