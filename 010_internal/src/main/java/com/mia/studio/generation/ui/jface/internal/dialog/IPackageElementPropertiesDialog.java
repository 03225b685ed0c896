/*
 * Declares the name, documentation, read-only and single-evaluation accessors common to dialogs
 * that edit a package element.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

public interface IPackageElementPropertiesDialog extends IDialog {

  void setSingleEvaluation(boolean singleEval);
  boolean isSingleEvaluation();
  void setReadOnly(boolean readOnly);
  boolean isReadOnly();
  void setElementName(String elementName);
  String getElementName();
  void setDocumentation(String aDocumentation);
  String  getDocumentation();
  
}
