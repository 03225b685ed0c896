/*
 * Imports selected files from outside the workspace into a chosen target project. init keeps the
 * workbench selection, addPages hands it to the single import page, and performFinish reads
 * everything else back from that page. On finish the window may first be switched to the edition
 * perspective. Then the page's selected paths are checked against files already in the target's
 * resources folder, the user picks which of those to overwrite, and the remaining paths go to an
 * import operation run through the wizard container.
 */
package com.mia.studio.generation.ui.jface.internal.wizard;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.viewers.ProjectElementLabelProvider;
import com.mia.studio.generation.ui.jface.internal.wizard.operation.ImportGenerationProjectOperation;
import com.mia.studio.generation.ui.jface.internal.wizard.page.ImportGenerationProjectWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * This wizard allows to import studio projects from outside the workspace into
 * the workspace.
 * 
 */
public class ImportGenerationProjectWizard extends AbstractExtendedWizard implements IImportWizard {

	/**
	 * The initial selection, that is passed to the import page.
	 */
	private IStructuredSelection initialSelection;

	@Override
	public void addPages() {
		// This is the only page added, and getImportPage relies on it being at index zero.
		addPage(new ImportGenerationProjectWizardPage(initialSelection));
	}

	@Override
	public boolean performFinish() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			// Runs before the import, and depending on the stored preference it may open a yes/no
			// dialog first.
			EditionPerspectiveManager.switchToPerspective(window);
		}
		boolean finished = false;
		ImportGenerationProjectWizardPage importPage = getImportPage();
		try {
			List<IPath> candidates = getImportCandidates(importPage);
			// An empty list returns false, so the wizard stays open and no operation runs. The
			// list is empty when nothing was selected or when the overwrite dialog was cancelled.
			if (!candidates.isEmpty()) {
				finished = true;
				ImportGenerationProjectOperation operation = new ImportGenerationProjectOperation(
						importPage.getTargetProject(), candidates, importPage.getMetamodel());
				// Runs forked and cancelable, so the operation runs off the UI thread with a
				// progress monitor. Failures inside it arrive as the InvocationTargetException
				// handled below.
				getContainer().run(true, true, operation);
			}
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			importPage.setErrorMessage(Messages.ImportGenerationProjectWizard_CouldNotCompleteImport);
			finished = false;
		} catch (InvocationTargetException e) {
			// Logs the wrapped cause rather than the wrapper exception.
			MiaStudioLogger.logError(e.getTargetException(), GenerationUiJfacePlugin.getDefault());
			importPage.setErrorMessage(Messages.ImportGenerationProjectWizard_CouldNotCompleteImport);
			finished = false;
		} catch (InterruptedException e) {
			// Do nothing
		}
		return finished;
	}

	/**
	 * Compute the list of files that are candidates for being imported into the
	 * target project. This verifies also if there are resources in the target
	 * project that would be overwritten and asks the user for
	 * confirmation/selection.
	 * 
	 * @param page
	 *            the current import page of this wizard
	 * @return the list of candidates
	 * @throws CoreException
	 */
	private List<IPath> getImportCandidates(ImportGenerationProjectWizardPage page) throws CoreException {
		// The page's list is copied, so the removals below do not change it.
		List<IPath> resources = new ArrayList<IPath>(page.getSelectedResources());
		if (!page.isOverwriteWithoutConfirmation()) {
			List<IPath> existingResources = new ArrayList<IPath>();
			IFolder targetFolder = IProjectUtils.getMiaStudioResourcesFolder(page.getTargetProject());
			for (IPath path : resources) {
				// Only the last segment is compared. A path conflicts whenever a file of the same
				// name sits directly in the resources folder, whatever directory it came from.
				if (targetFolder.getFile(path.lastSegment()).exists()) {
					existingResources.add(path);
				}
			}
			if (!existingResources.isEmpty()) {
				ListSelectionDialog dialog = new ListSelectionDialog(getShell(), existingResources,
						new ArrayContentProvider(), new ProjectElementLabelProvider(),
						Messages.ImportGenerationProjectWizard_SelectFilesToOverwrite);
				dialog.setBlockOnOpen(true);
				int status = dialog.open();
				switch (status) {
				case Window.OK:
					// Example: a, b and c are selected and a and b already exist. The dialog lists
					// a and b, and the user checks a. existingResources becomes [b], and the
					// result is [a, c].
					existingResources.removeAll(Arrays.asList(dialog.getResult()));
					resources.removeAll(existingResources);
					break;
				case Window.CANCEL:
					// Cancelling imports nothing, and any other return code leaves the list as
					// selected.
					resources.clear();
					break;
				}
			}
		}
		return resources;
	}

	/**
	 * returns the import page of this wizard.
	 * 
	 * @return
	 */
	public ImportGenerationProjectWizardPage getImportPage() {
		IWizardPage[] pages = getPages();
		ImportGenerationProjectWizardPage page = null;
		if (pages.length > 0) {
			// Null until addPages has run.
			page = (ImportGenerationProjectWizardPage) pages[0];
		}
		return page;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the selection is kept; the workbench argument is not stored.
		this.initialSelection = selection;
	}
}
