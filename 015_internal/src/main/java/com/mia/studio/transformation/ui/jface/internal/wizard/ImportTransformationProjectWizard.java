/*
 * Imports resources chosen on a single wizard page into the target project's resources folder. On
 * finish, each selected path is sorted by whether a file with the same name already exists there.
 * New files are always imported. Existing ones are overwritten either automatically, when the page
 * allows overwriting without confirmation, or only where the user ticks them in a list dialog. The
 * resulting candidate list drives an ImportTransformationProjectOperation run in the wizard
 * container. An empty list, including one emptied by cancelling the dialog, keeps the wizard open.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.viewers.ProjectElementLabelProvider;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.ImportTransformationProjectOperation;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.IImportTransformationProjectWizardPage;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.ImportTransformationProjectWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Import wizard used to import files from another transformation project
 * into the current one
 */
public class ImportTransformationProjectWizard extends AbstractExtendedWizard implements IImportWizard {

	/**
	 * Captured by init and passed to the page when addPages builds it, so init must come first for
	 * the page to see it.
	 */
	private IStructuredSelection	initialSelection;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages() */
	@Override
	public void addPages() {
		addPage(new ImportTransformationProjectWizardPage(initialSelection));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish() */
	@Override
	public boolean performFinish() {
		// Starts false so that an empty candidate list, from no selection or from a cancelled
		// confirmation, leaves the wizard open.
		boolean finished = false;
		final ImportTransformationProjectWizardPage importPage = getImportPage();
		try {
			// First, compute the list of candidates for the operation
			final List<ImportTransformationProjectOperation.ImportCandidate> candidates = new ArrayList<ImportTransformationProjectOperation.ImportCandidate>();
			// Runs on the UI thread because it may open a modal dialog, and it can throw
			// CoreException while resolving the target folder.
			computeImportCandidates(importPage, candidates);
			// Process the operation with the selected and confirmed candidates, among which maybe new and overwritten files exist
			if (!candidates.isEmpty()) {
				// Set before the run so a run that completes or is cancelled closes the wizard;
				// only the catch blocks reset it.
				finished = true;
				final ImportTransformationProjectOperation operation = new ImportTransformationProjectOperation(
					importPage.getTargetProject(),
					candidates);
				// Fork true runs the import off the UI thread; this is possible because all user
				// interaction finished in computeImportCandidates.
				getContainer().run(true, true, operation);
			}
		} catch (CoreException e) {
			// A CoreException can only come from computing candidates, before any file is
			// imported.
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
			importPage.setErrorMessage(Messages.ImportTransformationProjectWizard_CouldNotCompleteImport);
			finished = false;
		} catch (InvocationTargetException e) {
			MiaStudioLogger.logError(e.getTargetException(), TransformationUiJfacePlugin.getDefault());
			importPage.setErrorMessage(""); //$NON-NLS-1$
			finished = false;
		} catch (InterruptedException e) {
			// nothing to log
		}
		return finished;
	}

	/**
	 * Example: selected dir1/a.rule and dir2/b.rule where a.rule exists in the target folder. With
	 * the overwrite flag set, the result is a with overwrite true and b with overwrite false.
	 * Without the flag, b is added as false and a goes to the dialog. OK with a ticked adds it as
	 * true, OK with nothing ticked imports only b, and Cancel imports nothing.
	 */
	private void computeImportCandidates(
			final IImportTransformationProjectWizardPage page,
			final List<ImportTransformationProjectOperation.ImportCandidate> resources) throws CoreException {
		final List<IPath> existingResources = new ArrayList<IPath>();
		final IFolder targetFolder = IProjectUtils.getMiaStudioResourcesFolder(page.getTargetProject());
		for (IPath path : page.getSelectedResources()) {
			// Existence is checked by the last segment only, so same-named files from different
			// source folders map to the same target file.
			if (targetFolder.getFile(path.lastSegment()).exists()) {
				if (page.isOverwriteWithoutConfirmation()) {
					resources.add(new ImportTransformationProjectOperation.ImportCandidate(path, true));
				} else {
					existingResources.add(path);
				}
			} else {
				resources.add(new ImportTransformationProjectOperation.ImportCandidate(path, false));
			}
		}
		if (!existingResources.isEmpty()) {
			final ListSelectionDialog dialog = new ListSelectionDialog(
				getShell(),
				existingResources,
				new ArrayContentProvider(),
				new ProjectElementLabelProvider(),
				Messages.ImportTransformationProjectWizard_SelectFileToOverwrite);
			// Blocking makes open return the OK or CANCEL status only after the user closes the
			// dialog.
			dialog.setBlockOnOpen(true);
			final int status = dialog.open();
			switch (status) {
				case Dialog.OK:
					// The result holds only the ticked paths; unticked existing files are left out
					// and so are not imported.
					for (Object path : dialog.getResult()) {
						resources.add(new ImportTransformationProjectOperation.ImportCandidate((IPath)path, true));
					}
					break;
				case Dialog.CANCEL:
					// Clearing also drops the new, non-conflicting files added earlier, so
					// cancelling aborts the whole import.
					resources.clear();
					break;
			}
		}
	}

	/**
	 * @return
	 *         The import page
	 */
	public ImportTransformationProjectWizardPage getImportPage() {
		IWizardPage[] pages = getPages();
		ImportTransformationProjectWizardPage page = null;
		// Null before addPages has run; performFinish assumes the page exists.
		if (pages.length > 0) {
			page = (ImportTransformationProjectWizardPage)pages[0];
		}
		return page;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IImportWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection) */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		initialSelection = selection;
	}
}
