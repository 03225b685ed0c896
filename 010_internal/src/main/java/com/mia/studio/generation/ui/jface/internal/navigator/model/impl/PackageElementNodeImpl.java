/*
 * Leaf node for one package element, with no children. Its icon and label come from the backing
 * file store when that store is a PackageElementStore, falling back to a generic icon and the last
 * location segment otherwise. The element reference is cached after the first non-null lookup, and
 * the element itself is resolved by walking up to the artefact file node for the artefact name.
 */
package com.mia.studio.generation.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNode;
import com.mia.studio.generation.core.internal.fs.PackageElementStore;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.navigator.model.ElementKindNode;
import com.mia.studio.generation.ui.jface.internal.navigator.model.PackageElementNode;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicElement;

public class PackageElementNodeImpl extends AbstractNode implements PackageElementNode
{
  /**
   * Lazily set by getPackageElementRef; a null result is not cached, so the lookup repeats.
   */
  private PackageElementReference fElementRef;

  PackageElementNodeImpl(IResource resource)
  {
    super(resource);
  }

  @Override
  public ElementKindNode getParent()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Image getImage()
  {
    IFileStore store = null;
    try
    {
      store = getFileStore();
    }
    catch (CoreException e)
    {
      // Nothing to do
    }

    Image result = null;

    // A failed store lookup leaves store null, which also lands in the generic modified-file icon
    // branch.
    if (store instanceof PackageElementStore)
    {
      result = GenerationImageUtils.getKindImage(((PackageElementStore) store).getElementKind());
    }
    else
    {
      result = GenerationImageUtils.getImage("icons/full/obj16/file_modified.gif");
    }

    return result;
  }

  @Override
  public StyledString getLabel()
  {
    BasicElement element = null;
    try
    {
      IFileStore store = getFileStore();
      if (store instanceof PackageElementStore)
      {
        element = ((PackageElementStore) store).getBasicElement();
      }
    }
    catch (CoreException ce)
    {
      /* Do nothing, element is null */
    }

    StyledString result;

    if (element == null)
    {
      // Without a readable element the raw location segment is the label.
      result = new StyledString(getLocation().lastSegment());
    }
    else
    {
      result = new StyledString(element.getName());

      // Append parameter for Action
      if (element instanceof BasicAction)
      {
        // Actions list their parameter types, comma separated without spaces; an action run with
        // parameters typed A and B reads 'run(A,B)', and one with none reads 'run()'.
        BasicAction.BasicParameter[] params = ((BasicAction) element).getParameters();

        result.append('(');

        for (int i = 0; i < params.length; i++)
        {
          if (i > 0)
          {
            result.append(',');
          }
          result.append(params[i].getType().toString());
        }

        result.append(')');

        return result;
      }
    }

    return result;
  }

  @Override
  public scriptor.generic.kernel.Package getPackage()
  {
    return adaptFromStore(scriptor.generic.kernel.Package.class);
  }

  @Override
  public Category getCategory()
  {
    return adaptFromStore(Category.class);
  }

  @Override
  public MetaObjectFacade getMetaObject()
  {
    return adaptFromStore(MetaObjectFacade.class);
  }

  @Override
  public PackageElementReference getPackageElementRef()
  {
    if (fElementRef == null)
    {
      fElementRef = adaptFromStore(PackageElementReference.class);
    }
    return fElementRef;
  }

  @Override
  public PackageElement getPackageElement()
  {
    PackageElement pkgElt = null;
    try
    {
      // The four getParent steps go element kind, category, meta object, artefact file; that
      // artefact's name qualifies the element lookup.
      pkgElt = getPackageElementRef().getPackageElement(getParent().getParent().getParent().getParent().getArtefact().getName());
    }
    catch (Exception ex)
    {
      // Any exception, such as a plain node with no parent or a null reference, is logged at debug
      // level and the method returns null.
      DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
    }

    return pkgElt;
  }

  //------------//
  // D E B U G  //
  //------------//

  @Override
  public String toString()
  {
    StringBuilder txt = new StringBuilder();
    txt.append(getLocation().lastSegment());
    return txt.toString();
  }
}
