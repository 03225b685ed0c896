package com.mia.studio.generation.ui.jface.internal.propertypage;

import java.util.List;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.TypeKind;

/**
 * Action properties.
 */
public interface IActionPropertyPage extends IPackageElementPropertyPage {
  /**
   * Returns the action source code.
   */
  String getSource();

  /**
   * Sets the {@code source}.
   * 
   * @param source
   *            the action source code.
   */
  void setSource(String source);

  /**
   * Returns the return meta object.
   */
  MetaObjectFacade getReturnMeta();

  /**
   * Returns the return type.
   */
  TypeKind getReturnType();

  /**
   * Sets the return type of the action.
   */
  void setReturnType(TypeKind aReturnType);

  /**
   * Returns the parameters list.
   */
  List<ManageableAction.Parameter> getParametersList();

  /**
   * Sets the list of the parameters.
   */
  void setParametersList(List<ManageableAction.Parameter> aParametersList);
}
