package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.DefaultNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.CategoryNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.MetaObjectNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.PackageElementNode;

import org.eclipse.core.resources.IResource;

/**
 * Builds generation navigator nodes in two ways: the parent-taking methods wrap a node class in an
 * anonymous subclass that returns the given parent, and the resource-only methods rebuild the
 * whole ancestor chain by recursing on resource.getParent(). The chain runs artefact file, meta
 * object, category, element kind, package element, with the artefact file node coming from the
 * inherited createArtefactFile.
 */
public class GenerationNodeFactoryImpl extends DefaultNodeFactory implements GenerationNodeFactory
{
  @Override
  public CategoryNode createCategory(final MetaObjectNode parent, IResource resource)
  {
    // The base class throws from getParent, so this captured parent is the only source of a parent
    // link.
    return new CategoryNodeImpl(resource)
    {
      @Override
      public MetaObjectNode getParent()
      {
        return parent;
      }
    };
  }

  @Override
  public MetaObjectNode createMetaObject(final ArtefactFileNode parent, IResource resource)
  {
    return new MetaObjectNodeImpl(resource)
    {
      @Override
      public ArtefactFileNode getParent()
      {
        return parent;
      }
    };
  }

  @Override
  public ElementKindNode createElementKind(final CategoryNode parent, IResource resource)
  {
    return new ElementKindNodeImpl(resource)
    {
      @Override
      public CategoryNode getParent()
      {
        return parent;
      }
    };
  }

  @Override
  public PackageElementNode createPackageElement(final ElementKindNode parent, IResource resource)
  {
    return new PackageElementNodeImpl(resource)
    {
      @Override
      public ElementKindNode getParent()
      {
        return parent;
      }
    };
  }


  @Override
  public CategoryNode createCategory(IResource resource)
  {
    checkVirtualResource(resource);
    // Example: for a resource at .../file/MO/Cat, the parent MO becomes a meta-object node whose
    // own parent, file, becomes the artefact file node.
    return createCategory(createMetaObject(resource.getParent()), resource);
  }

  @Override
  public MetaObjectNode createMetaObject(IResource resource)
  {
    checkVirtualResource(resource);
    return createMetaObject(createArtefactFile(resource.getParent()), resource);
  }

  @Override
  public ElementKindNode createElementKind(IResource resource)
  {
    checkVirtualResource(resource);
    return createElementKind(createCategory(resource.getParent()), resource);
  }

  @Override
  public PackageElementNode createPackageElement(IResource resource)
  {
    checkVirtualResource(resource);
    // Each level first checks its own resource, so a package element resource triggers four checks
    // and builds four ancestor nodes, the last being the artefact file node.
    return createPackageElement(createElementKind(resource.getParent()), resource);
  }
}
