/*
 * Lets the user view and edit a file template's visibility and file encoding alongside the action
 * properties handled by AbstractActionPropertyPage. The two combo viewers are built by the section
 * builders and read back by getVisibility and getFileEncoding. For an existing template,
 * basicSaveElement writes changed values into the template and saves its package editor before the
 * base save runs. For a new template, basicCreateElement bundles all page values into one undoable
 * create operation.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ScriptLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionSignatureGroup;

import java.nio.charset.Charset;
import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.internal.FileTemplateImpl;

public final class FileTemplatePropertyPage extends AbstractActionPropertyPage {
  /**
   * Both combos are assigned only by the section builders below, so getVisibility, getFileEncoding
   * and both save paths depend on the page contents having been built first.
   */
  private ComboViewer fEncodingViewer;
  private ComboViewer fVisibilityViewer;

  public FileTemplatePropertyPage() {
    this(null, null);
  }

  public FileTemplatePropertyPage(scriptor.generic.kernel.Package aPackage, Category category) {
    super("File Template", aPackage, category);
    // Every constructor chains to this one, so each page starts with a STRING return type.
    setReturnType(TypeKind.PrimitiveType.STRING);
  }

  public FileTemplatePropertyPage(FileTemplate aTemplate) {
    this(aTemplate.getPackage(), aTemplate.getCategory());

    // This has to follow the chaining call, which must come first; it makes getPackageElement
    // return the template when the sections are later built.
    setPackageElement(aTemplate);
  }

  @Override
  protected IStatus basicSaveElement() {
    FileTemplate fileTemplate = (FileTemplate) getPackageElement();
    // A template with no stored encoding is compared as the platform default, which is also what
    // the encoding combo preselects for it, so saving without edits counts as no change.
    String fileEncoding = fileTemplate.getFileEncoding();
    if (fileEncoding == null) {
      fileEncoding = Charset.defaultCharset().name();
    }
    // The template and its editor are touched only when visibility or encoding differs; otherwise
    // only the base save runs.
    if (!fileTemplate.getVisibility().equals(getVisibility())
        || !fileEncoding.equals(getFileEncoding())) {

      // Apply the changes to the template first
      fileTemplate.setVisibility(getVisibility());
      fileTemplate.setFileEncoding(getFileEncoding());

      // Save the editor
      IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(fileTemplate);
      if (editor != null) {
        // The template was changed outside the editor, so the editor is marked dirty before save
        // is asked to write it.
        editor.markDirty(true);
        editor.save(false);
      }
    }

    // The base save runs in both branches, after the editor save when one happened.
    return super.basicSaveElement();
  }

  @Override
  protected IStatus basicCreateElement() {
    ScriptLifecycleOperation operation =
        ScriptLifecycleOperation.newCreateOperation(getPackage(), getElementKind(),
            createDeclaration(), getSource(), getReturnMeta());
    // The operation receives every page value before it runs; encoding and visibility come from
    // the two combos this page adds.
    operation.configureForActiveEditor();
    operation.setUseSingleEvaluation(isSingleEvaluation());
    operation.setDocumentation(getDocumentation());
    operation.setFileEncoding(getFileEncoding());
    operation.setVisibility(getVisibility());
    IStatus status;
    try {
      // Any ExecutionException is turned into an error status, so callers get a status in every
      // case rather than an exception.
      status = ViewUtils.runUndoableOperation(operation, null, null);
    } catch (ExecutionException e) {
      status = createExecutionStatus(e);
    }
    return status;
  }

  private VisibilityKind getVisibility() {
    // The combo is read-only, so its first selected element is the chosen visibility.
    return (VisibilityKind) ((IStructuredSelection) fVisibilityViewer.getSelection())
        .getFirstElement();
  }

  private String getFileEncoding() {
    Charset charset =
        (Charset) ((IStructuredSelection) fEncodingViewer.getSelection()).getFirstElement();
    // Returns the canonical charset name, e.g. "UTF-8", the same form that Charset.forName reads
    // back when the page is reopened.
    return charset.name();
  }

  @Override
  protected void createKindSection(Composite parent) {
    super.createKindSection(parent);

    final Label icon = new Label(parent, SWT.NONE);
    // Starts with a generic visibility image; the listener below replaces it with the image for
    // the selected kind.
    icon.setImage(GenerationImageUtils.getImage("icons/full/eview16/visibility.gif"));
    icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

    Label title = new Label(parent, SWT.NONE);
    title.setText(Messages.AbstractPkgElementPropertiesDialog_Visibility);
    title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    fVisibilityViewer = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    fVisibilityViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    fVisibilityViewer.setContentProvider(new ArrayContentProvider());
    fVisibilityViewer.setInput(VisibilityKind.getScenarioValues());

    // Listen to selection to update the visibility image
    fVisibilityViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        icon.setImage(GenerationImageUtils.getIconVisibility((VisibilityKind)
            ((IStructuredSelection) event.getSelection()).getFirstElement()));
      }
    });

    if (getPackageElement() != null) {
      FileTemplateImpl template = (FileTemplateImpl) getPackageElement();
      // An existing template shows its stored visibility, while a new one defaults to PRIVATE.
      fVisibilityViewer.setSelection(new StructuredSelection(template.getVisibility()));
    } else {
      fVisibilityViewer.setSelection(new StructuredSelection(VisibilityKind.PRIVATE));
    }
  }

  @Override
  protected void createAttributesSection(Composite parent) {
    super.createAttributesSection(parent);
    // Single evaluation is shown but cannot be edited on this page.
    setSingleEvaluationEditable(false);
  }

  @Override
  protected void createAdditionalAttributesSection(Composite attrContainer) {
    super.createAdditionalAttributesSection(attrContainer);
    GridLayout parentLayout = (GridLayout) attrContainer.getLayout();

    // Encoding
    Label title = new Label(attrContainer, SWT.NONE);
    title.setText(Messages.AbstractPkgElementPropertiesDialog_FileEncoding);
    title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

    fEncodingViewer = new ComboViewer(attrContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
    fEncodingViewer.getControl().setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, false, parentLayout.numColumns - 1, 1));

    fEncodingViewer.setContentProvider(new ArrayContentProvider());
    fEncodingViewer.setInput(Charset.availableCharsets().values().toArray());

    if (getPackageElement() != null
        && ((FileTemplateImpl) getPackageElement()).getFileEncoding() != null) {
      FileTemplateImpl template = (FileTemplateImpl) getPackageElement();
      // Charset equality is by canonical name, so this selects the matching instance in the listed
      // values; a name unknown to this runtime makes Charset.forName throw.
      fEncodingViewer.setSelection(new StructuredSelection(Charset.forName(template.getFileEncoding())));
    } else {
      fEncodingViewer.setSelection(new StructuredSelection(Charset.defaultCharset()));
    }

    fEncodingViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        String text;
        if (Charset.defaultCharset().equals(element)) {
          // For example, with a UTF-8 default that entry reads "System default(UTF-8)", while
          // every other entry shows only its display name.
          text = MessageFormat.format("System default({0})", ((Charset) element).displayName());
        } else {
          text = ((Charset) element).displayName();
        }
        return text;
      }
    });
  }

  @Override
  protected ActionSignatureGroup createSignatureGroup(Composite parent,
      MetamodelScriptsManager mmScriptManager) {
    return null;
  }
}
