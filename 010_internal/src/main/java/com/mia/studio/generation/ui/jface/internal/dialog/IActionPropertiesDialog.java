/*
 * Declares the action-specific fields a script-action dialog exposes for parameters, return type,
 * source and return meta, on top of the common dialog contract.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

import java.util.List;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.TypeKind;

public interface IActionPropertiesDialog extends IDialog {  
  
  void setParametersList(List<ManageableAction.Parameter> theParameters);
  List<ManageableAction.Parameter> getParametersList();
  void setReturnType(TypeKind theType);
  TypeKind getReturnType();
  void setSource(String aValue);
  String getSource();
	MetaObjectFacade getReturnMeta();

}
