package com.mia.studio.generation.ui.jface.internal.propertypage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

/**
 * Package element properties.
 */
public interface IPackageElementPropertyPage {
  /**
   * Sets the control that holds the page's contents.
   */
  void setControl(Control aControl);

  /**
   * Sets whether the action is evaluated only once.
   */
  void setSingleEvaluation(boolean evaluation);

  boolean isSingleEvaluation();

  void setReadOnly(boolean readOnly);

  boolean isReadOnly();

  /**
   * Set the name of the edited element.
   */
  void setElementName(String aName);

  /**
   * Returns the element name.
   */
  String getElementName();

  /**
   * Returns the underlying elements documentation.
   */
  String getDocumentation();

  /**
   * Sets the element documentation.
   * 
   * @param aDocumentation
   *            the doc to set for the element
   */
  void setDocumentation(String aDocumentation);

  /**
   * Creates the controls of the page.
   * 
   * @param aParent
   *            The parent composite
   */
  Control createContents(Composite aParent);

  /**
   * Returns the parent package.
   */
  scriptor.generic.kernel.Package getPackage();

  /**
   * Returns the category of the underlying element.
   */
  Category getCategory();

  /**
   * Returns the metaobject from which the action is invoked.
   */
  MetaObjectFacade getMetaObject();

  /**
   * Enables or disables editing of the read-only flag.
   */
  void setReadOnlyEditable(boolean editable);

  /**
   * Enables or disables editing of the single-evaluation flag.
   */
  void setSingleEvaluationEditable(boolean editable);

  /**
   * Returns the edited element.
   */
  <T extends PackageElement> T getPackageElement();

  /**
   * Sets the package element to edit.
   */
  void setPackageElement(PackageElement aPackageElement);

  /**
   * Saves the page values.
   */
  void save();

  /**
   * Label of the element.
   */
  String getElementKind();

  /**
   * Checks if element has a valid name.
   */
  boolean hasValidElementName();

  /**
   * Checks if element has a duplicate name in the package.
   */
  boolean hasDuplicateElementName();
}
