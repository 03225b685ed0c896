package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * Wizard pages to create a new rule set
 * 
 * @generated NOT
 */
public class NewRuleSetWizardPage extends AbstractNewTransformationArtefactWizardPage implements INewRuleSetWizardPage {

	/**
	 * Creates a new <code>NewRuleSetWizardPage</code>
	 * 
	 * @param initialSelection
	 */
	public NewRuleSetWizardPage(IStructuredSelection initialSelection) {
		super(NewRuleSetWizardPage.class.getName(), initialSelection);
	}

	/**
	 * Retrieves the help context ID
	 * 
	 * @return null
	 * @generated NOT
	 */
	@Override
	protected String getHelpContextId() {
		return null;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected void initialize() {
		setTitle(Messages.NewRuleSetWizardPage_PageTitle);
		setDescription(Messages.NewRuleSetWizardPage_PageDescription);
		setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/wizban/newruleset_wiz.png")); //$NON-NLS-1$
		setFileExtension("rst");
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected BasicRuleSet createModel() {
		return BasicUnitModelFactory.eINSTANCE.createRuleSet();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	public BasicRuleSet getModel() {
		return (BasicRuleSet) super.getModel();
	}
}
