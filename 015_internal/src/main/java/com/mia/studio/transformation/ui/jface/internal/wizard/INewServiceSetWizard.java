package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewServiceSetWizardPage;

/**
 * Typed view of a service set wizard: narrows the result and main page types.
 */
public interface INewServiceSetWizard {

	/**
	 * @return
	 *         The successfully created ServiceSet, null if not created yet, or if
	 *         creation error occured
	 */
	public MSServiceSet getResult();

	public INewServiceSetWizardPage getMainPage();
}
