/*
 * Declares an editor for rule-set units that provides navigation locations, exposes its rule-set
 * input and offers rule and rule-set-call creation.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditor;

import org.eclipse.ui.INavigationLocationProvider;

public interface IRuleSetEditor extends IUnitEditor, INavigationLocationProvider {
	IRuleSetEditorInput getResolvableEditorInput();

	void actionNewRule();

	void actionNewRuleSetCall();
}
