package com.mia.studio.common.ui.jface.internal.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Extension of the {@link IWizard} interface to handle actions manually
 * 
 */
public interface IExtendedWizard extends IWizard {

	/**
	 * Returns the current wizard page
	 * 
	 * @return the current wizard page
	 */
	public IWizardPage getCurrentPage();

	/**
	 * Go to the next page
	 * 
	 * @return the current page after the next action.
	 */
	public IWizardPage next();

	/**
	 * Go to the previous page
	 * 
	 * @return the current page after the previous action.
	 */
	public IWizardPage previous();

	/**
	 * This calls performFinish, disposes the wizard and closes the dialog
	 * 
	 * @return the result of performFinish
	 */
	public boolean finish();

	/**
	 * This initializes the wizard and open the dialog with the current class
	 * 
	 * @return Constant indicating which button the user clicked
	 * 
	 * @see org.eclipse.jface.window.Window#OK
	 * @see org.eclipse.jface.window.Window#CANCEL
	 */
	public int open(final IStructuredSelection selection);

}
