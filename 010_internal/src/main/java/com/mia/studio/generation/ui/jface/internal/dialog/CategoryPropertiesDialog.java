/*
 * Shows a category's property page in a plain JFace dialog titled with the "edit properties"
 * message and the category name. The static open helper builds the dialog and blocks until it
 * closes.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.propertypage.CategoryPropertyPage;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.generic.kernel.Category;

public class CategoryPropertiesDialog extends Dialog {

  /**
   * Built in the constructor from the category; the title reads the category name back from it.
   */
  private final CategoryPropertyPage fPage;
  
  /**
   * @param parentShell
   */
  protected CategoryPropertiesDialog(Shell parentShell, Category category) {
    super(parentShell);
    fPage = new CategoryPropertyPage(category);
  }

  protected Control createDialogArea(Composite parent)
  {
      Composite container = (Composite) super.createDialogArea(parent);
      // The page's root control is not stored back on the page, unlike in the package-element
      // dialogs.
      fPage.createContents(container);
      getShell().setText(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, fPage.getCategory().getName()));
      return container;
  }

  /**
   * Static entry point: the constructor is protected, and this helper builds, configures and opens
   * the dialog.
   */
  public static void open(Shell shell, Category category) {
    CategoryPropertiesDialog dialog = new CategoryPropertiesDialog(shell, category);
    dialog.setBlockOnOpen(true);
    dialog.open();
  }

}
