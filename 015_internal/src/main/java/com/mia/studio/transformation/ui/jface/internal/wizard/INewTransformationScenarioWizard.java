package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewTransformationScenarioWizardPage;

/**
 * Narrows the result and main page types for the scenario wizard.
 */
public interface INewTransformationScenarioWizard extends INewTransformationArtefactWizard {

	/**
	 * @return
	 *         The successfully created TransformationScenario, null if not
	 *         created yet, or if creation error occured
	 */
	public MSTransformationScenario getResult();

	public INewTransformationScenarioWizardPage getMainPage();
}
