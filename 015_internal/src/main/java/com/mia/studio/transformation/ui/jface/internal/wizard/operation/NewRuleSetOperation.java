/*
 * Creates a rule set file through the inherited steps, with no model customization and the default
 * writer.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import org.eclipse.core.resources.IFile;

import scriptor.trans.io.model.BasicRuleSet;

public class NewRuleSetOperation extends
		AbstractNewTransformationArtefactOperation {
	
	public NewRuleSetOperation(IFile location, BasicRuleSet ruleSet) {
		super(location, ruleSet);
	}
	
}
