package com.mia.studio.generation.ui.jface.internal.wizard;

import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.wizard.operation.NewMiaStudioPackageOperation;
import com.mia.studio.generation.ui.jface.internal.wizard.page.INewMiaStudioPackageWizardPage;
import com.mia.studio.generation.ui.jface.internal.wizard.page.NewMiaStudioPackageWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This wizard allows to create a new package.
 * 
 */
public class NewMiaStudioPackageWizard extends AbstractExtendedWizard implements INewWizard {

	/**
	 * The initial selection, that is passed to the configuration page.
	 */
	private IStructuredSelection initialSelection;

	/**
	 * the workbench; the created package is only opened when it is set
	 */
	private IWorkbench workbench;

	/**
	 * This is set only after a successful finish and artifact lookup, and stays null otherwise.
	 */
	private MSPackage result;

	/**
	 * Standard Constructor for this associate class
	 */
	public NewMiaStudioPackageWizard() {
		// A progress monitor is needed because performFinish runs the creation through the wizard
		// container.
		setNeedsProgressMonitor(true);
		setHelpAvailable(true);
	}

	@Override
	public String getWindowTitle() {
		return Messages.NewMiaStudioPackageWizard_NewGenerationPackage;
	}

	@Override
	public void addPages() {
		// Subclasses supply their own page through this hook. getPackageConfigurationPage casts it
		// to NewMiaStudioPackageWizardPage, so the page must be of that type.
		addPage(createPackageWizardPage());
	}

	/**
	 * Hook method to create the package configuration page
	 * 
	 * @return
	 */
	protected IWizardPage createPackageWizardPage() {
		return new NewMiaStudioPackageWizardPage(getInitialSelection());
	}

	@Override
	public void init(IWorkbench aWorkbench, IStructuredSelection aSelection) {
		this.initialSelection = aSelection;
		this.workbench = aWorkbench;
	}

	@Override
	public boolean performFinish() {
		// The active window comes from PlatformUI rather than the workbench field, so the switch
		// works even if init was never called.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			EditionPerspectiveManager.switchToPerspective(window);
		}
		boolean finished = true;
		INewMiaStudioPackageWizardPage page = getPackageConfigurationPage();
		final IFile packageLocation = page.getPackageFile();
		final String packageName = page.getPackageName();
		MetamodelDefinition metamodel = page.getMetamodel();
		MSPackage superPackage = page.getExtendedPackage();
		String documentation = page.getDocumentation();
		// A null parent name means the new package extends nothing.
		String superPackageName = null;

		if (superPackage != null) {
			superPackageName = superPackage.getName();
		}
		NewMiaStudioPackageOperation operation = new NewMiaStudioPackageOperation(packageLocation, packageName,
				metamodel, superPackageName, ProjectUnitLock.NOT_LOCKED, documentation);
		try {
			// fork=false runs the operation in the UI thread.
			getContainer().run(false, true, operation);
		} catch (InvocationTargetException e) {
			MiaStudioLogger.logError(e.getTargetException(), GenerationUiJfacePlugin.getDefault());
			getPackageConfigurationPage().setErrorMessage(Messages.NewMiaStudioPackageWizard_OperationFailure);
			finished = false;
		} catch (InterruptedException e) {
			// Ignore
		}
		if (finished) {
			// The lookup and the editor step run only when this wait returns true.
			finished = waitForWorkspaceAutoBuild();
		}
		if (finished) {
			try {
				// A failed lookup is only reported as debug output. getResult then returns null,
				// but the wizard still finishes.
				result = (MSPackage) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(
						IProjectUtils.getBundleSymbolicName(packageLocation.getProject()), packageLocation);
			} catch (CoreException e) {
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
		// The editor step needs the workbench from init. Without it the package is created but not
		// opened.
		if (finished && workbench != null) {
			// syncExec runs operationFinished on the UI thread and blocks until it returns.
			getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					operationFinished(packageLocation, packageName);
				}
			});
		}
		return finished;
	}

	/**
	 * returns the package configuration page (if created)
	 * 
	 * @return
	 */
	public NewMiaStudioPackageWizardPage getPackageConfigurationPage() {
		IWizardPage[] pages = getPages();
		NewMiaStudioPackageWizardPage page = null;
		if (pages.length > 0) {
			page = (NewMiaStudioPackageWizardPage) pages[0];
		}
		return page;
	}

	/**
	 * Get the initial selection, if any
	 * 
	 * @return
	 */
	protected IStructuredSelection getInitialSelection() {
		// This is created on first use, so pages never receive a null selection.
		if (initialSelection == null) {
			initialSelection = new StructuredSelection();
		}
		return initialSelection;
	}

	/**
	 * Can be run at the end of the operation to trigger any extra behavior
	 * 
	 * @param pkgLoc
	 *            the file of the created package
	 * @param pkgName
	 *            the name of the created package
	 */
	protected void operationFinished(IFile pkgLoc, String pkgName) {
		// Final operation: open the created package.
		IEditorUtils.INSTANCE.openPackageEditorFromPath(pkgLoc.getLocation());
	}

	/**
	 * Get the package created by this wizard (after {@link #performFinish()}
	 * has been called).
	 * 
	 * @return
	 */
	public MSPackage getResult() {
		return result;
	}
}
