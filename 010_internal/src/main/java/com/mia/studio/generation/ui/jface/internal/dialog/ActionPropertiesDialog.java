/*
 * Edits the four script-action kinds "Macro", "Service", "Text Template" and "File Template" in
 * one dialog class. createPage picks the property page from the kind string, and the
 * action-specific fields (return type, parameters, documentation, source, return meta) are
 * forwarded to that page through a narrowed getPage. The static new* helpers build a dialog for a
 * package and category, preset the return type and initial source, and open it. The show* helpers
 * reject null, load an existing action, set an "edit properties" title from its short signature,
 * and open it. All helpers block until the dialog closes.
 */
package com.mia.studio.generation.ui.jface.internal.dialog;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.propertypage.FileTemplatePropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.IPackageElementPropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.MacroPropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.ServicePropertyPage;
import com.mia.studio.generation.ui.jface.internal.propertypage.TextTemplatePropertyPage;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

public class ActionPropertiesDialog extends AbstractPkgElementPropertiesDialog 
    implements IActionPropertiesDialog {


  /**
   * @param parentShell
   */
  public ActionPropertiesDialog(String scriptKind, Shell parentShell, final Package aPackage, final Category category) {
    // The kind reaches createPage through the base constructor, so a kind outside the four
    // supported strings fails with IllegalArgumentException during construction.
    super(parentShell, aPackage, category, scriptKind);
  }

  /**
   * @param parentShell
   */
  public ActionPropertiesDialog(Shell parentShell, MOFAction anAction) {
    // Kind, package and category are all taken from the action, so the page type always matches
    // the action being shown.
    this(anAction.getKind(), parentShell, anAction.getPackage(), anAction.getCategory());
    // This can only run after the base constructor has created the page, because it forwards to
    // that page.
    setEditedElement(anAction);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#setReturnType(
   * scriptor.generic.kernel.TypeKind)
   */
  public void setReturnType(TypeKind returnType) {
    // Each action accessor forwards through getPage's narrowing cast, so the page built by
    // createPage has to implement IActionPropertyPage.
    getPage().setReturnType(returnType);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#getReturnType()
   */
  public TypeKind getReturnType() {
    return getPage().getReturnType();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#setParametersList
   * (java.util.List)
   */
  public void setParametersList(List<ManageableAction.Parameter> parameters) {
    getPage().setParametersList(parameters);
  }

  /*
   * (non-Javadoc)
   * @see com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#
   * getParametersList ()
   */
  public List<ManageableAction.Parameter> getParametersList() {
    return getPage().getParametersList();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#setDocumentation
   * (java.lang.String)
   */
  public void setDocumentation(String documentation) {
    // Documentation accessors come from IPackageElementPropertiesDialog, which the abstract base
    // leaves unimplemented; this class supplies them by forwarding.
    getPage().setDocumentation(documentation);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#getDocumentation()
   */
  public String getDocumentation() {
    return getPage().getDocumentation();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#setSource(java.lang
   * .String)
   */
  public void setSource(String source) {
    getPage().setSource(source);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#getSource()
   */
  public String getSource() {
    return getPage().getSource();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.propertypage.IActionPropertyPage#getReturnMeta()
   */
  public MetaObjectFacade getReturnMeta() {
    return getPage().getReturnMeta();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.dialog.AbstractPkgElementPropertiesDialog#getPage()
   */
  @Override
  protected IActionPropertyPage getPage() {
    // The covariant override narrows the base page type; it throws ClassCastException if the
    // created page is not an IActionPropertyPage.
    return (IActionPropertyPage) super.getPage();
  }

  /*
   * (non-Javadoc)
   * @see com.mia.studio.common.ui.jface.internal.dialog.IDialog#isResizable()
   */
  public boolean isResizable() {
    // Always resizable, whatever the kind.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.mia.studio.generation.ui.jface.internal.dialog.AbstractPkgElementPropertiesDialog
   * #createPage(scriptor.generic.kernel.Package, scriptor.generic.kernel.Category, java.lang.String)
   */
  @Override
  protected IPackageElementPropertyPage createPage(Package aPackage, Category category, String kind) {
    IPackageElementPropertyPage page = null;
    // The match is exact and case-sensitive: "macro" or "Text template" falls through to the
    // exception.
    if ("Macro".equals(kind)) {
      page = new MacroPropertyPage(aPackage, category);
    } else if ("Service".equals(kind)) {
      page = new ServicePropertyPage(aPackage, category);
    } else if ("Text Template".equals(kind)) {
      page = new TextTemplatePropertyPage(aPackage, category);
    } else if ("File Template".equals(kind)) {
      page = new FileTemplatePropertyPage(aPackage, category);
    } else {
      // For example, kind "Script" produces the message "Unsupported kind Script".
      throw new IllegalArgumentException(MessageFormat.format("Unsupported kind {0}", kind));
    }
    return page;
  }

  /**
   * @param parentShell
   * @param aTemplate
   */
  public static void showFileTemplate(Shell parentShell, FileTemplate aTemplate) {
    // The null check must come before construction, because the constructor calls getKind on the
    // template.
    if (aTemplate == null)
      throw new IllegalArgumentException(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "File Template"));
    ActionPropertiesDialog dlg = new ActionPropertiesDialog(parentShell, aTemplate);
    dlg.setBlockOnOpen(true);
    // Setting the title before open replaces the default "new" title that getDialogTitle would
    // otherwise format from the kind.
    dlg.setDialogTitle(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, aTemplate.getTextualShortSignature()));
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aPackage
   * @param category
   */
  public static void newFileTemplate(Shell parentShell, Package aPackage, Category category, String initialContent) {
    ActionPropertiesDialog dlg = new ActionPropertiesDialog("File Template", parentShell, aPackage, category);
    // New file templates start with a STRING return type, as new text templates and macros do.
    dlg.setReturnType(TypeKind.PrimitiveType.STRING);
    dlg.setSource(initialContent);
    dlg.setBlockOnOpen(true);
    // With blocking on, open returns only after the dialog closes; these helpers return nothing,
    // so results stay in the page and the edited element.
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aPackage
   * @param category
   */
  public static void newMacro(Shell parentShell, Package aPackage, Category category, String initialContent) {
    ActionPropertiesDialog dlg = new ActionPropertiesDialog("Macro", parentShell, aPackage, category);
    dlg.setSource(initialContent);
    // The macro sets its source before its return type; the two setters are independent, so the
    // order does not matter.
    dlg.setReturnType(TypeKind.PrimitiveType.STRING);
    dlg.setBlockOnOpen(true);
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aMacro
   */
  public static void showMacro(Shell parentShell, Macro aMacro) {
    if (aMacro == null)
      throw new IllegalArgumentException(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "Macro"));
    ActionPropertiesDialog dlg = new ActionPropertiesDialog(parentShell, aMacro);
    dlg.setBlockOnOpen(true);
    dlg.setDialogTitle(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, aMacro.getTextualShortSignature()));
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aPackage
   * @param category
   */
  public static void newService(Shell parentShell, Package aPackage, Category category, MetaObjectFacade returnMeta, String initialContent) {
    ActionPropertiesDialog dlg = new ActionPropertiesDialog("Service", parentShell, aPackage, category);
    // When returnMeta is null, the category's meta object supplies the name, so the category must
    // be non-null in that case. For example, a null returnMeta and a category meta object named X
    // give TypeKind.parse("metaModel", X).
    dlg.setReturnType(TypeKind.parse("metaModel", returnMeta == null ? category.getMetaObject().getMetaObjectUnambiguousName() : returnMeta.getMetaObjectUnambiguousName()));
    dlg.setSource(initialContent);
    dlg.setBlockOnOpen(true);
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aService
   */
  public static void showService(Shell parentShell, MacroService aService) {
    if (aService == null)
      throw new IllegalArgumentException(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "Service"));
    ActionPropertiesDialog dlg = new ActionPropertiesDialog(parentShell, aService);
    // The return type is parsed explicitly from the service's return meta after the element is
    // set, so the page holds a metaModel type for that meta object; a service without return meta
    // throws here.
    dlg.setReturnType(TypeKind.parse("metaModel", aService.getReturnMeta().getMetaObjectUnambiguousName()));
    dlg.setBlockOnOpen(true);
    dlg.setDialogTitle(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, aService.getTextualShortSignature()));
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aTemplate
   */
  public static void showTextTemplate(Shell parentShell, Template aTemplate) {
    if (aTemplate == null)
      throw new IllegalArgumentException(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "Text Template"));
    ActionPropertiesDialog dlg = new ActionPropertiesDialog(parentShell, aTemplate);
    dlg.setBlockOnOpen(true);
    // Text templates get the same "edit properties" title pattern, built from their short
    // signature.
    dlg.setDialogTitle(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_EditPropertiesTitle, aTemplate.getTextualShortSignature()));
    dlg.open();
  }

  /**
   * @param parentShell
   * @param aPackage
   * @param category
   */
  public static void newTextTemplate(Shell parentShell, Package aPackage, Category category, String initialContent) {
    ActionPropertiesDialog dlg = new ActionPropertiesDialog("Text Template", parentShell, aPackage, category);
    // New text templates start with a STRING return type, like file templates and macros.
    dlg.setReturnType(TypeKind.PrimitiveType.STRING);
    dlg.setSource(initialContent);
    dlg.setBlockOnOpen(true);
    dlg.open();
  }
}
