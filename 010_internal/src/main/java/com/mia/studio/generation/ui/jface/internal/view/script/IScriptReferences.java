package com.mia.studio.generation.ui.jface.internal.view.script;

import com.mia.studio.generation.core.util.PackageElementReference;

import java.util.List;

/**
 * The interface to implement to display references in the reference view.
 */
public interface IScriptReferences {

  /** The type of references. */
  public static enum RefType {
    /** The references in this list are referring to the element. */
    ReferenceToThis,
    /** The references in this list are referring to an element called by this element. */
    ReferenceToCalled,
    /** The references in this list are the declaration of this element. */
    DeclarationOfThis,
    /** The references in this list are the declaration of the element called by this element. */
    DeclarationOfCalled
  }

  /**
   * Gives the type of references.
   *
   * @return the type.
   * @see RefType
   */
  public RefType getType();

  /**
   * This is the element reference that is the root of this reference list.
   *
   * @return the element.
   */
  public PackageElementReference getElement();

  /**
   * Gives the actual references of a particular element.
   *
   * @param type
   *            the type of reference.
   * @param element
   *            the element to get the reference of.
   * @return the list of references of the given type and element.
   */
  public List<PackageElementReference> getReferencesOf(RefType type, PackageElementReference element);
}
