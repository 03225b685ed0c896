/*
 * Declares an editor for a rule set's model declarations and context variables. Each kind can be
 * added from a given value or without one, removed in bulk, and listed. The editor also reports
 * its master unit editor.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditor;

import java.util.List;

import scriptor.trans.rules.ModelDeclarationInfo;
import scriptor.trans.rules.VariableInfo;

public interface IRuleSetPropertiesEditor extends IResolvableEditor {
	void actionAddModelDeclaration(final ModelDeclarationInfo modelDeclaration);

	void actionAddModelDeclaration();

	void actionRemoveModelDeclarations();

	void actionAddVariable(final VariableInfo variable);

	void actionAddVariable();

	void actionRemoveVariables();

	IUnitEditor getMaster();

	List<ModelDeclarationInfo> getModelDeclarations();

	List<VariableInfo> getContextVariables();
}
