/*
 * Service-set wizard on the shared artefact-wizard base. Its main page is a
 * NewServiceSetWizardPage started from the initial selection, and finishing runs a
 * NewServiceSetOperation on the chosen file and model. The result and page getters narrow the base
 * types by casting; this is valid because createMainPage builds the page the base class returns.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.NewServiceSetOperation;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewServiceSetWizardPage;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.NewServiceSetWizardPage;

import org.eclipse.core.resources.IFile;

import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicServiceSet;

/**
 * Wizard used to create service set
 */
public class NewServiceSetWizard extends AbstractNewTransformationArtefactWizard implements INewServiceSetWizard {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getWindowTitle() */
	@Override
	public String getWindowTitle() {
		return Messages.NewServiceSetWizard_NewServiceset;
	}

	@Override
	protected NewServiceSetOperation createOperation(IFile outputLocation, BasicProjectUnit model) {
		// Assumes the page produced a BasicServiceSet model; any other model type throws
		// ClassCastException at finish.
		return new NewServiceSetOperation(outputLocation, (BasicServiceSet)model);
	}

	@Override
	public MSServiceSet getResult() {
		// Null stays null through the cast, so callers still see null before or after a failed
		// finish.
		return (MSServiceSet)super.getResult();
	}

	@Override
	public INewServiceSetWizardPage getMainPage() {
		return (INewServiceSetWizardPage)super.getMainPage();
	}

	@Override
	protected INewServiceSetWizardPage createMainPage() {
		// The selection comes from init or setInitialSelection, defaulting to empty.
		return new NewServiceSetWizardPage(getInitialSelection());
	}
}
