package com.mia.studio.transformation.ui.jface.internal.wizard;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.wizard.page.INewRuleSetWizardPage;

/**
 * Typed view of a rule set wizard: narrows the result and main page types.
 */
public interface INewRuleSetWizard {

	/**
	 * @return
	 *         The successfully created RuleSet, null if not created yet, or if
	 *         creation error occured
	 */
	public MSRuleSet getResult();

	public INewRuleSetWizardPage getMainPage();
}
