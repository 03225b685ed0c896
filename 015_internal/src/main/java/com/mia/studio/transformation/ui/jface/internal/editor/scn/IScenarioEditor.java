package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;

import org.eclipse.ui.INavigationLocationProvider;

/**
 * A transformation scenario editor.
 */
public interface IScenarioEditor
	extends IResolvableEditor, INavigationLocationProvider {

	/**
	 * Retrieves the ⟨em⟩scenario⟨/em⟩ being edited.
	 * 
	 * @return the input ⟨em⟩scenario⟨/em⟩.
	 */
	public IScenarioEditorInput getResolvableEditorInput();

	/**
	 * Displays an error message related to the specified ⟨em⟩resolvable
	 * element⟨/em⟩.
	 * <p>
	 * Note that this method must be called in the user-interface thread.
	 * </p>
	 * 
	 * @param resolvable
	 *            The ⟨em⟩resolvable element⟨/em⟩.
	 */
	public void showResolvableError(Resolvable resolvable);
}
