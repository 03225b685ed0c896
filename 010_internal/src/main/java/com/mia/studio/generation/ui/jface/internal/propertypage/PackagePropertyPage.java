/*
 * Edits the name and documentation of a package file as an Eclipse property page. The package is
 * read lazily from the workspace artefact behind the page element and cached in fPackage.
 * performOk checks the name, applies only the changed values, saves a dirty package editor and
 * reads the package again, then hands off to doSave. doSave writes the file under a progress
 * dialog, clears several caches, and after a rename discards the project image and runs a clean
 * build.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.NodeLabelProvider;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.generic.io.PackageReader;
import scriptor.generic.kernel.Project;
import scriptor.generic.packages.BasicPackage;

public class PackagePropertyPage extends PropertyPage {
  private Text fNameText;
  private Text fDescriptionText;
  /**
   * Null means getPackage reads the file again on its next call; performOk resets it after an
   * editor save and after any failure.
   */
  private BasicPackage fPackage;

  @Override
  protected Control createContents(Composite parent) {
    // Create container
    Composite container = new Composite(parent, SWT.NONE);
    // Two columns hold a label and its field on each row.
    container.setLayout(new GridLayout(2, false));

    createNameSection(container);
    createDescriptionSection(container);
    return container;
  }

  private void createDescriptionSection(Composite container) {
    Label label = new Label(container, SWT.RIGHT);
    label.setText(Messages.PackagePropertyPage_Documentation);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

    fDescriptionText = new Text(container, SWT.BORDER | SWT.WRAP);
    fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    try {
      // A read failure is only logged, so the field stays empty and the page still opens.
      fDescriptionText.setText(getPackage().getDocumentation());
    } catch (CoreException ex) {
      MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
    }
  }

  private void createNameSection(Composite container) {
    Label label = new Label(container, SWT.RIGHT);
    label.setText(Messages.PackagePropertyPage_Name);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    fNameText = new Text(container, SWT.BORDER);
    fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    try {
      fNameText.setText(getPackage().getName());
    } catch (CoreException ex) {
      MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
    }
  }

  private BasicPackage getPackage() throws CoreException {
    if (fPackage == null) {
      // The page element is adapted to its file, and the project's bundle symbolic name selects
      // the workspace artefact for that file.
      IFile file = IAdapterUtils.adapt(getElement(), IFile.class);
      MSPackage msPackage = (MSPackage) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(
          IProjectUtils.getBundleSymbolicName(file.getProject()),
          file);
      // An empty element-type array is passed to the package reader.
      fPackage = IGenerationArtefactUtils.INSTANCE.readPackage(msPackage,
            new PackageReader.ElementType[0]);
    }
    return fPackage;
  }

  @Override
  public boolean performOk() {
    boolean result = true;
    try {
      boolean nameChanged = false;
      boolean documentationChanged = false;
      BasicPackage pkg = getPackage();
      IFile file = IAdapterUtils.adapt(getElement(), IFile.class);

      String newName = fNameText.getText();
      String newDocumentation = fDescriptionText.getText();
      // Check the package name
      if (Strings.isEmpty(newName)) {
        // Returning false keeps the property dialog open with the message shown.
        result = false;
        setErrorMessage(Messages.PackagePropertyPage_NameIsMandatory);
      } else {
        // Only values that differ are applied, so an unchanged page writes nothing and runs no
        // build.
        if (!newName.equals(pkg.getName())) {
          nameChanged = true;
          pkg.setName(newName);
        }
        // An empty documentation field leaves the stored documentation unchanged; it cannot be
        // cleared from this page.
        if (!Strings.isEmpty(newDocumentation)
            && !newDocumentation.equals(pkg.getDocumentation())) {
          documentationChanged = true;
          pkg.setDocumentation(newDocumentation);
        }
        if (nameChanged || documentationChanged) {
          // Save the package editor
          IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(file);
          // An editor with unsaved edits is saved before the file is rewritten, and the package
          // is read again from the saved file so that the write below keeps those edits.
          if (editor != null && editor.isDirty()) {
            editor.save(false);
            fPackage = null;
            pkg = getPackage();
            if (nameChanged) {
              pkg.setName(newName);
            }
            if (documentationChanged) {
              pkg.setDocumentation(newDocumentation);
            }
          }

          // nameChanged is passed as the clean flag, so only a rename triggers a clean build.
          doSave(file, pkg, nameChanged);
        }
      }

    } catch (Exception ex) {
      // This catches read errors as well as write errors that doSave wraps in
      // InvocationTargetException.
      result = false;
      // The cached package may hold unsaved values, so it is read again on the next attempt.
      fPackage = null;
      setErrorMessage(Messages.PackagePropertyPage_UnableToApplyChanges);
      MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
    }

    return result;
  }

  private void doSave(final IFile file, final BasicPackage basicPackage, final boolean clean)
      throws InvocationTargetException, InterruptedException {
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
    // fork is true, so the work runs off the UI thread, and cancelable is false, so the user
    // cannot stop it.
    dialog.run(true, false, new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        subMonitor.beginTask(Messages.PackagePropertyPage_UpdatingPackage, 100);
        try {
          // Label, node and artefact caches are cleared before the write so that views pick up the
          // new name and documentation.
          NodeLabelProvider.invalidateCache();
          NodeFactory.INSTANCE.invalidateCache();
          IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();
          IGenerationArtefactUtils.INSTANCE.writePackage(basicPackage, file);
          // Waits up to 20000 ms for the workspace jobs that the write starts.
          JobActivityWaiter.waitForWorkspaceActivity(20000L, subMonitor);
          if (clean) {
            String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file.getProject());
            Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
                .getProject(bundleSymbolicName);
            if (project != null) {
              // The cached project image is dropped so the clean build does not reuse state from
              // before the rename.
              IScriptorFactory.INSTANCE.getScriptor().getProjectManager().discardProjectImage(project);
            }
            // The clean build gets 50 of the 100 progress units.
            file.getProject().build(IncrementalProjectBuilder.CLEAN_BUILD, subMonitor.newChild(50));
          }
          // Resets the remaining work so the final wait has its own full progress range, whether
          // or not a clean ran.
          subMonitor.setWorkRemaining(100);
          JobActivityWaiter.waitForWorkspaceActivity(20000L, subMonitor);
        } catch (Exception e) {
          // Wrapping lets dialog.run pass the failure back to performOk, which reports it.
          throw new InvocationTargetException(e);
        } finally {
          // In the finally block, so the monitor is closed on failure as well.
          monitor.done();
        }
      }
    });
  }
}
