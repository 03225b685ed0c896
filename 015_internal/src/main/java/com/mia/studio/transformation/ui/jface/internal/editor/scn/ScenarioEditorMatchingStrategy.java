/*
 * Tells whether an already open scenario editor shows the given input, so the workbench can reuse
 * that editor. A scenario input matches when its artefact equals the editor's artefact; a plain
 * file input matches when its file equals the workspace file of the editor's artefact.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

/**
 * The matching strategy for scenario editors
 */
public class ScenarioEditorMatchingStrategy implements IEditorMatchingStrategy {

	/**
	 * @see org.eclipse.ui.IEditorMatchingStrategy#matches(org.eclipse.ui.IEditorReference,
	 *      org.eclipse.ui.IEditorInput)
	 */
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		boolean match = false;
		// Passing false does not restore the editor; an editor not yet restored yields null, which
		// fails the instanceof test and gives no match.
		IEditorPart editor = editorRef.getEditor(false);
		if (editor instanceof IScenarioEditor) {
			IScenarioEditor artefactEditor = (IScenarioEditor) editor;
			// provided input is a resource editor input
			if (input instanceof IScenarioEditorInput) {
				match = ((IScenarioEditorInput) input).getArtefact().equals(
						artefactEditor.getResolvableEditorInput().getArtefact());
			}
			// provided input is a raw file
			else if (input instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) input).getFile();
				IFile editorFile = ITransformationArtefactUtils.INSTANCE
						.getWorkspaceFile(artefactEditor
								.getResolvableEditorInput().getArtefact());
				// A file input for a different file, or an artefact with no workspace file, leaves
				// match false.
				match = file.equals(editorFile);
			}
		}
		return match;
	}
}
