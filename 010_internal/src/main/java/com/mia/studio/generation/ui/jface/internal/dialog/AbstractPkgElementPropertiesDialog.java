/*
 * Provides a JFace dialog base that hosts one package-element property page, which the subclass
 * creates in createPage. All element fields (name, read-only and single-evaluation flags, package,
 * category, meta object, kind, edited element) are forwarded to that page, so the page is the only
 * holder of the state. The OK and Cancel buttons are routed through final overrides to the public
 * commit and cancel methods, which callers can also invoke without a button press. The title is
 * formatted lazily from the element kind unless setDialogTitle supplies one before the dialog area
 * is built.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.propertypage.IPackageElementPropertyPage;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;

public abstract class AbstractPkgElementPropertiesDialog extends Dialog implements IPackageElementPropertiesDialog {

  /**
   * Created once in the constructor; every accessor below reads or writes through it, so it must
   * be non-null for the dialog's whole life.
   */
  private final IPackageElementPropertyPage fPage;
  /**
   * Stays null until a caller sets it or getDialogTitle formats the default.
   */
  private String                            fDialogTitle;

  /**
   * @param parentShell
   */
  public AbstractPkgElementPropertiesDialog(Shell parentShell, final Package aPackage, final Category category,
      final String kind) {
    super(parentShell);
    // createPage runs while the subclass constructor has not yet started, so subclass instance
    // fields are still unset; implementations must rely on the arguments alone.
    fPage = createPage(aPackage, category, kind);
  }

  protected abstract IPackageElementPropertyPage createPage(final Package aPackage, final Category category,
      final String kind);

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(final Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Control control = fPage.createContents(area);
    // The page is given its own root control after building it, so it can reach its widgets later.
    fPage.setControl(control);
    // The title is read at this point, so setDialogTitle only has an effect when it is called
    // before open.
    getShell().setText(getDialogTitle());
    return area;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
   */
  @Override
  protected final void cancelPressed() {
    cancel();
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected final void okPressed() {
    // OK does not close the dialog directly; commit decides whether it closes.
    commit();
  }

  public void cancel() {
    super.cancelPressed();
  }

  public String getElementName() {
    return fPage.getElementName();
  }

  public void setElementName(final String newName) {
    fPage.setElementName(newName);
  }

  public boolean isReadOnly() {
    return fPage.isReadOnly();
  }

  public void setReadOnly(boolean readOnly) {
    fPage.setReadOnly(readOnly);
  }

  public boolean isSingleEvaluation() {
    return fPage.isSingleEvaluation();
  }

  public void setSingleEvaluation(boolean singleEval) {
    fPage.setSingleEvaluation(singleEval);
  }

  protected final Package getPackage() {
    return fPage.getPackage();
  }

  protected final Category getCategory() {
    return fPage.getCategory();
  }

  protected final MetaObjectFacade getMetaObject() {
    return fPage.getMetaObject();
  }

  protected final String getElementKind() {
    return fPage.getElementKind();
  }

  public void setReadOnlyEditable(boolean editable) {
    fPage.setReadOnlyEditable(editable);
  }

  public void setSingleEvaluationEditable(boolean editable) {
    fPage.setSingleEvaluationEditable(editable);
  }

  @SuppressWarnings("unchecked")
  public <T extends PackageElement> T getEditedElement() {
    // The unchecked cast adopts whatever type the caller expects, so a mismatch surfaces as
    // ClassCastException at the call site rather than here.
    return (T) fPage.getPackageElement();
  }

  public void setEditedElement(PackageElement anElement) {
    fPage.setPackageElement(anElement);
  }

  public void commit() {
    // An invalid name saves nothing and keeps the dialog open. Otherwise save runs first, and the
    // dialog closes with OK only when the page then reports no duplicate name.
    if (fPage.hasValidElementName()) {
      fPage.save();
      if (!fPage.hasDuplicateElementName())
        super.okPressed();
    }
  }

  protected String getDialogTitle() {
    // For kind "Macro", the NewKind message is formatted with "Macro" as argument 0; the result is
    // cached, so later kind changes do not alter it.
    if (fDialogTitle == null)
      fDialogTitle = MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_NewKind, getElementKind());
    return fDialogTitle;
  }

  protected void setDialogTitle(String dialogTitle) {
    fDialogTitle = dialogTitle;
  }

  /**
   * @return the page
   */
  protected IPackageElementPropertyPage getPage() {
    return fPage;
  }
}
