/*
 * Base class for wizards that each create one transformation artefact file and hand back the
 * resulting artefact. addPages installs the single page built by the subclass's createMainPage,
 * and getMainPage reads it back as page 0. On finish, the target file and model are read from that
 * page and passed to the subclass's createOperation, and the runnable is run in the wizard
 * container. The wizard then waits for the workspace auto-build and looks up the new artefact as
 * the result. If init supplied a workbench, it also opens the file in an editor.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.wizard.AbstractExtendedWizard;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewTransformationArtefactPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Subclasses supply the page and the operation; the finish sequence and result lookup are shared
 * here.
 */
public abstract class AbstractNewTransformationArtefactWizard extends AbstractExtendedWizard implements INewTransformationArtefactWizard {

	/**
	 * Null until init or setInitialSelection; getInitialSelection replaces null with an empty
	 * selection.
	 */
	private IStructuredSelection	fInitialSelection;
	/**
	 * Stays null unless init was called; performFinish then skips operationFinished, which
	 * dereferences it without a check.
	 */
	private IWorkbench				fWorkbench;
	/**
	 * Set only when the operation and the auto-build wait both succeed and the lookup does not
	 * throw; otherwise it keeps its previous value.
	 */
	private MSTransformationArtefact	fResult;

	protected AbstractNewTransformationArtefactWizard() {
		super();
		setHelpAvailable(true);
		// Needed for the container's run to show a progress bar while the operation works.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection initialSelection) {
		fInitialSelection = initialSelection;
		fWorkbench = workbench;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages() */
	@Override
	public void addPages() {
		// Exactly one page is added, so getMainPage can rely on it being at index 0.
		addPage(createMainPage());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish() */
	@Override
	public boolean performFinish() {
		boolean finished = true;
		// The file and model are read from the page before the operation runs and are reused after
		// it for the lookup and the editor.
		final INewTransformationArtefactPage page = getMainPage();
		final IFile artefactLocation = page.getArtefactFile();
		final BasicProjectUnit model = page.getModel();
		try {
			// Fork false runs the operation on the UI thread; the second argument makes it
			// cancelable.
			getContainer().run(false, true, createOperation(artefactLocation, model));
		} catch (InvocationTargetException e) {
			// The wrapped cause is logged, and the message is shown on the current page, which
			// must be a WizardPage for this cast.
			MiaStudioLogger.logError(e.getTargetException(), TransformationUiJfacePlugin.getDefault());
			((WizardPage) getCurrentPage()).setErrorMessage(Messages.AbstractNewTransformationArtefactWizard_OperationFailure);
			finished = false;
		} catch (InterruptedException e) {
			// nothing to log
		}
		if (finished) {
			// A false result from the auto-build wait keeps the wizard open and skips the lookup
			// and editor steps.
			finished = waitForWorkspaceAutoBuild();
		}
		if (finished) {
			try {
				// The artefact is found by the project's bundle symbolic name plus the file. A
				// CoreException is only debug-logged, so the wizard still closes, with the result
				// unchanged.
				fResult = (MSTransformationArtefact)ITransformationArtefactUtils.INSTANCE.getWorkspaceArtefact(
						IProjectUtils.getBundleSymbolicName(artefactLocation.getProject()), artefactLocation);
			} catch (CoreException e) {
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
		if (finished && fWorkbench != null) {
			// syncExec blocks until the editor step has run on the shell's display thread.
			getShell().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					operationFinished(artefactLocation, model.getName());
				}
			});
		}
		return finished;
	}

	@Override
	public INewTransformationArtefactPage getMainPage() {
		final IWizardPage[] pages = getPages();
		INewTransformationArtefactPage page = null;
		// Before addPages has run there are no pages, and null is returned.
		if (pages.length > 0) {
			page = (INewTransformationArtefactPage)pages[0];
		}
		return page;
	}

	@Override
	public IStructuredSelection getInitialSelection() {
		if (fInitialSelection == null) {
			fInitialSelection = StructuredSelection.EMPTY;
		}
		return fInitialSelection;
	}

	@Override
	public void setInitialSelection(IStructuredSelection initialSelection) {
		fInitialSelection = initialSelection;
	}

	@Override
	public MSTransformationArtefact getResult() {
		return fResult;
	}

	protected void operationFinished(IFile artefactLocation, String artefactName) {
		// The registry picks the default editor from the file name, so the artefact's extension
		// decides which editor opens.
		IEditorDescriptor editor = fWorkbench.getEditorRegistry().getDefaultEditor(artefactLocation.getName());
		if (editor == null) {
			// Fall back to the editor registered for plain text files
			editor = fWorkbench.getEditorRegistry().getDefaultEditor("toto.txt");
		}
		// If neither lookup finds an editor, nothing is opened and no error is reported.
		if (editor != null) {
			try {
				fWorkbench.getActiveWorkbenchWindow().getActivePage().openEditor(new FileEditorInput(artefactLocation), editor.getId());
			} catch (PartInitException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Called once per finish; the runnable must create the artefact at artefactLocation from
	 * model.
	 */
	protected abstract IRunnableWithProgress createOperation(IFile artefactLocation, BasicProjectUnit model);

	/**
	 * Called once from addPages; the page returned becomes page 0 and must implement the
	 * subclass's narrower page type for its getMainPage casts.
	 */
	protected abstract INewTransformationArtefactPage createMainPage();
}
