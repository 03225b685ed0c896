/*
 * Creates a new profile file from a one-page wizard and opens it in its default editor. init keeps
 * the workbench and the selection, and the page receives the selection. performFinish reads the
 * file, name, metamodel and documentation from the page, may switch to the edition perspective,
 * runs the creation operation through the container, and on success opens the new file. init must
 * run before performFinish, which reads the active window from the stored workbench.
 */
package com.mia.studio.generation.ui.jface.internal.wizard;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.wizard.operation.NewMiaStudioProfileOperation;
import com.mia.studio.generation.ui.jface.internal.wizard.page.INewMiaStudioProfileWizardPage;
import com.mia.studio.generation.ui.jface.internal.wizard.page.NewMiaStudioProfileWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This wizard allows to create a new profile file.
 * 
 */
public class NewMiaStudioProfileWizard extends AbstractExtendedWizard implements INewWizard {

	/**
	 * The initial selection, that is passed to the configuration page.
	 */
	private IStructuredSelection initialSelection;

	/**
	 * the workbench that is used to open the editor for the created profile
	 */
	private IWorkbench workbench;

	/**
	 * Standard Constructor for this associate class
	 */
	public NewMiaStudioProfileWizard() {
		// The container runs the operation with a progress monitor.
		setNeedsProgressMonitor(true);
		setHelpAvailable(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard#
	 * getWindowTitle()
	 */
	@Override
	public String getWindowTitle() {
		return Messages.NewMiaStudioProfileWizard_NewGenerationProfile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		addPage(new NewMiaStudioProfileWizardPage(getInitialSelection()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench aWorkbench, IStructuredSelection aSelection) {
		this.initialSelection = aSelection;
		this.workbench = aWorkbench;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Uses the workbench stored by init rather than the platform's global workbench.
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			EditionPerspectiveManager.switchToPerspective(window);
		}
		// Only an InvocationTargetException clears this flag, so an interrupted run still counts
		// as finished.
		boolean finished = true;
		INewMiaStudioProfileWizardPage page = getProfileConfigurationPage();
		final IFile profileLocation = page.getProfileFile();
		String profileName = page.getProfileName();
		MetamodelDefinition metamodel = page.getMetamodel();
		String documentation = page.getDocumentation();
		NewMiaStudioProfileOperation operation = new NewMiaStudioProfileOperation(profileLocation, profileName,
				metamodel, documentation);
		try {
			// Runs forked on a non-UI thread and can be cancelled.
			getContainer().run(true, true, operation);
		} catch (InvocationTargetException e) {
			MiaStudioLogger.logError(e.getTargetException(), GenerationUiJfacePlugin.getDefault());
			// The message is shown on the page, and returning false keeps the wizard open.
			getProfileConfigurationPage().setErrorMessage(Messages.NewMiaStudioProfileWizard_OperationFailure);
			finished = false;
		} catch (InterruptedException e) {
			// Ignore
		}
		if (finished && workbench != null) {
			IFile profileFile = getProfileConfigurationPage().getProfileFile();
			// The editor is chosen from the file name alone. If there is no default editor nothing
			// opens, but the wizard still finishes.
			IEditorDescriptor descriptor = workbench.getEditorRegistry().getDefaultEditor(profileFile.getName());
			if (descriptor != null) {
				try {
					workbench.getActiveWorkbenchWindow().getActivePage()
							.openEditor(new FileEditorInput(profileFile), descriptor.getId());
				} catch (PartInitException e) {
					// Failing to open the editor is logged only as a warning and does not change
					// the result.
					MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
				}
			}
		}
		return finished;
	}

	/**
	 * returns the profile configuration page (if created)
	 * 
	 * @return
	 */
	public NewMiaStudioProfileWizardPage getProfileConfigurationPage() {
		IWizardPage[] pages = getPages();
		NewMiaStudioProfileWizardPage page = null;
		if (pages.length > 0) {
			// Null until addPages has added the page.
			page = (NewMiaStudioProfileWizardPage) pages[0];
		}
		return page;
	}

	/**
	 * Get the initial selection, if any
	 * 
	 * @return
	 */
	private IStructuredSelection getInitialSelection() {
		// Created lazily, so the page never receives a null selection.
		if (initialSelection == null) {
			initialSelection = new StructuredSelection();
		}
		return initialSelection;
	}

}
