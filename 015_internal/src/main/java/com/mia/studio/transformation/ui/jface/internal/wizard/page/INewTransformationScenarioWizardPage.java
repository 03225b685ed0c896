package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;

import scriptor.trans.io.model.BasicScenario;

/**
 * The interface implemented by all transformation scenario creation pages
 *
 */
public interface INewTransformationScenarioWizardPage extends INewTransformationArtefactPage {

	/**
	 * Returns the managed model
	 * @return the managed model
	 */
	BasicScenario getModel();
	
	/**
	 * Sets a rule set to initialize the scenario
	 * @param ruleSetToInitFrom a rule set to initialize the scenario or <code>null</code>
	 * to initialize from scratch
	 */
	void setRuleSetToInitFrom(MSRuleSet ruleSetToInitFrom);
	
	/**
	 * Returns the rule set to initialize from of <code>null</code> if the
	 * scenario must be initialized from scratch
	 * @return the rule set to initialize from of <code>null</code> if the
	 * scenario must be initialized from scratch
	 */
	MSRuleSet getRuleSetToInitFrom();
}
