/*
 * Rule-set wizard built on the shared artefact-wizard base. It supplies a NewRuleSetWizardPage
 * seeded with the initial selection and a NewRuleSetOperation for the chosen file. It also narrows
 * the result and page types with casts, which hold because this class creates both.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.NewRuleSetOperation;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewRuleSetWizardPage;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.NewRuleSetWizardPage;

import org.eclipse.core.resources.IFile;

import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;

/**
 * Wizard that creates a RuleSet
 */
public class NewRuleSetWizard extends AbstractNewTransformationArtefactWizard implements INewRuleSetWizard {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getWindowTitle() */
	@Override
	public String getWindowTitle() {
		return Messages.NewRuleSetWizard_NewRuleSet;
	}

	@Override
	protected NewRuleSetOperation createOperation(IFile outputLocation, BasicProjectUnit model) {
		// The page's model must be a BasicRuleSet, or this cast fails when finish is pressed.
		return new NewRuleSetOperation(outputLocation, (BasicRuleSet)model);
	}

	@Override
	public MSRuleSet getResult() {
		// The base result is null until a successful finish, and casting null returns null.
		return (MSRuleSet)super.getResult();
	}

	@Override
	public INewRuleSetWizardPage getMainPage() {
		return (INewRuleSetWizardPage)super.getMainPage();
	}

	@Override
	protected INewRuleSetWizardPage createMainPage() {
		// getInitialSelection never returns null, so the page always receives at least an empty
		// selection.
		return new NewRuleSetWizardPage(getInitialSelection());
	}
}
