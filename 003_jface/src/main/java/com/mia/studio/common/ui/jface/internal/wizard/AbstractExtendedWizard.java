package com.mia.studio.common.ui.jface.internal.wizard;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * A super wizard class that handles actions manually navigating in the wizard
 * pages
 */
public abstract class AbstractExtendedWizard extends Wizard implements
		IExtendedWizard {

	/**
	 * The current wizard dialog
	 * 
	 * can be null if the wizard has not been open
	 */
	private WizardDialog dialog;

	public IWizardPage getCurrentPage() {
		return getContainer().getCurrentPage();
	}

	public IWizardPage next() {
		// Next and previous only work after open(); before that the dialog is null and this throws
		// IllegalStateException.
		checkDialog();

		final IWizardPage nextPage = getNextPage(getCurrentPage());
		// The page is shown without the Next or Back button checks, so a null next page goes
		// straight to showPage.
		dialog.showPage(nextPage);
		return nextPage;
	}

	public IWizardPage previous() {
		checkDialog();

		final IWizardPage previousPage = getPreviousPage(getCurrentPage());
		dialog.showPage(previousPage);
		return previousPage;
	}

	public abstract void init(final IWorkbench workbench,
			final IStructuredSelection selection);

	public int open(final IStructuredSelection selection) {
		// The dialog is built only once, so init runs only on the first call and later calls
		// reopen the same dialog with the old selection.
		if (dialog == null) {
			// if null create a new shell
			Shell shell = getShell();
			if (shell == null) {
				// With no shell from the container a fresh top-level shell is made to parent the
				// dialog.
				shell = new Shell();
			}

			init(PlatformUI.getWorkbench(), selection);

			dialog = new WizardDialog(shell, this);
			// Non-blocking open lets the caller keep driving the wizard through next, previous and
			// finish after open returns.
			dialog.setBlockOnOpen(false);
		}

		return dialog.open();
	}

	public boolean finish() {
		checkDialog();

		final boolean result = performFinish();

		// manually dispose the wizard and close the dialog
		dispose();
		// The container is cleared after dispose so the wizard no longer points at the dialog that
		// is about to close.
		setContainer(null);
		// The dialog field is not reset, so open() after finish reuses this closed dialog.
		dialog.close();

		return result;
	}

	/**
	 * Checks that the dialog is not null
	 * 
	 * Throws an IllegalStateException if the dialog is null
	 */
	private void checkDialog() {
		if (dialog == null) {
			throw new IllegalStateException(
					"The wizard should be open first");
		}
	}

	/**
	 * Halt the thread and wait for the refresh and build jobs
	 * 
	 * @return true if the operation is a success false otherwise
	 */
	protected boolean waitForWorkspaceAutoBuild() {
		boolean finished = true;

		// this job waits for the refresh and build jobs to finish
		final IRunnableWithProgress refreshAndOpenEditorOperation = new IRunnableWithProgress() {

			// The four joins run in order, so the build is waited on only after both refresh
			// families have finished.
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				// begin wait
				Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_REFRESH,
						null);
				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_REFRESH,
						null);
				Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD,
						null);
				Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
				// end wait
			}
		};

		// execute a task which blocks until the jobs are finished
		try {
			// Runs in the UI thread (fork false) and can be cancelled; the cast below assumes the
			// current page is a WizardPage.
			getContainer().run(false, true, refreshAndOpenEditorOperation);
		} catch (final InvocationTargetException targetException) {
			// log the error
			MiaStudioLogger.logError(targetException.getTargetException(),
					MiaCommonUiJfacePlugin.getDefault());
			// update the error message on the page
			((WizardPage) getCurrentPage())
					.setErrorMessage(Messages.AbstractExtendedWizard_OperationFailure);
			// An interrupt leaves the result true, so only a failed operation reports false.
			finished = false;
		} catch (InterruptedException interruptException) {
			// nothing to do
		}

		return finished;
	}

}
