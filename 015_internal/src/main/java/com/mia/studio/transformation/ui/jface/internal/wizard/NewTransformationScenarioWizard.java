/*
 * Transformation-scenario wizard on the shared artefact-wizard base. Its main page is a
 * NewTransformationScenarioWizardPage built from the initial selection. Finishing runs a
 * NewTransformationScenarioOperation that gets the scenario model and also the rule set chosen on
 * the page to initialise from. The result and page getters cast the base types to the
 * scenario-specific ones.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.NewTransformationScenarioOperation;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewTransformationScenarioWizardPage;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.NewTransformationScenarioWizardPage;

import org.eclipse.core.resources.IFile;

import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicScenario;

/**
 * Wizard that creates a TransformationScenario
 */
public class NewTransformationScenarioWizard extends AbstractNewTransformationArtefactWizard implements INewTransformationScenarioWizard {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getWindowTitle() */
	@Override
	public String getWindowTitle() {
		return Messages.NewTransformationScenarioWizard_NewTransformationScenario;
	}

	@Override
	protected NewTransformationScenarioOperation createOperation(IFile outputLocation, BasicProjectUnit model) {
		// The rule set to initialise from is read from the page when finish is pressed, together
		// with the model, which must be a BasicScenario for the cast to succeed.
		return new NewTransformationScenarioOperation(outputLocation, (BasicScenario)model, getMainPage().getRuleSetToInitFrom());
	}

	@Override
	public MSTransformationScenario getResult() {
		// Non-null only after a finish whose workspace lookup found the created artefact.
		return (MSTransformationScenario)super.getResult();
	}

	@Override
	public INewTransformationScenarioWizardPage getMainPage() {
		// The cast holds because createMainPage supplies the only page, which sits at index 0.
		return (INewTransformationScenarioWizardPage)super.getMainPage();
	}

	@Override
	protected INewTransformationScenarioWizardPage createMainPage() {
		// Called once from addPages, so the selection in effect at that moment seeds the page.
		return new NewTransformationScenarioWizardPage(getInitialSelection());
	}
}
