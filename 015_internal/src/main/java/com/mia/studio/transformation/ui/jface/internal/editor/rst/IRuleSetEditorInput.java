/*
 * Editor input for a rule set, giving both the rule set being edited and its metamodel artefact.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput;

import scriptor.trans.rules.RuleSet;

public interface IRuleSetEditorInput extends IUnitEditorInput {
	RuleSet getUnit();

	MSRuleSet getArtefact();
}
