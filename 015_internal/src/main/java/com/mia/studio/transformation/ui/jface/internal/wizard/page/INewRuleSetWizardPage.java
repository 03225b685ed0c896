package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import scriptor.trans.io.model.BasicRuleSet;

/**
 * The interface of the wizard page to create a rule set in MIA Studio
 * 
 */
public interface INewRuleSetWizardPage extends INewTransformationArtefactPage {
	
	/**
	 * Returns the managed model
	 * @return the managed model
	 */
	BasicRuleSet getModel();
}
