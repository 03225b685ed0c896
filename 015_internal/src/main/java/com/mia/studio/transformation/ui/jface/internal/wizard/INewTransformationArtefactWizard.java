package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.common.ui.jface.internal.wizard.IExtendedWizard;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewTransformationArtefactPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;

/**
 * Interface implemented by wizards to create transformation artefacts
 */
public interface INewTransformationArtefactWizard extends INewWizard, IExtendedWizard {

	/**
	 * @return
	 *         The main page of the wizard
	 */
	public INewTransformationArtefactPage getMainPage();

	/**
	 * @return
	 *         The initial selection used to configure the wizard
	 */
	public IStructuredSelection getInitialSelection();

	/**
	 * Sets the initial selection to be used to configure the wizard. The
	 * selection represents the element(s) selected when the wizard was
	 * opened. This gives the context in which a user initiated the operation.
	 * Typically the selection is used to locate the directory in which the
	 * create new program object operation will be performed.
	 * 
	 * @param initialSelection
	 *            The new selection to be used. May be an empty selection, but
	 *            must not be null.
	 */
	public void setInitialSelection(IStructuredSelection initialSelection);

	/**
	 * 
	 * @return
	 *         The result of the wizard, null if the process has not started or
	 *         if the process has failed.
	 */
	public MSTransformationArtefact getResult();
}
