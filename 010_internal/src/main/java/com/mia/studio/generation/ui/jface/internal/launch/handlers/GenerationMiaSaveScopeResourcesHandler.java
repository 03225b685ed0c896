/*
 * Maps an open editor to the workspace resource it edits, so the inherited save-scope handling can
 * tell which editors hold resources to save; package editors are asked for their package input in
 * place of the generic editor input.
 */
package com.mia.studio.generation.ui.jface.internal.launch.handlers;

import com.mia.studio.common.ui.jface.internal.launch.AbstractMiaSaveScopeResourcesHandler;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Handler permettant la sauvegarde d'un ensemble de ressources.
 */

public class GenerationMiaSaveScopeResourcesHandler extends AbstractMiaSaveScopeResourcesHandler {

	/**
	 * @see com.mia.studio.common.ui.jface.internal.launch.AbstractMiaSaveScopeResourcesHandler#getResource
	 * (org.eclipse.ui.IEditorPart)
	 */
	@Override
	protected IResource getResource(final IEditorPart part) {
		IEditorInput editorInput = null;
		// A PackageEditor is asked for its package input, which is used instead of
		// getEditorInput() to find the resource.
		if (part instanceof PackageEditor) {
			editorInput = ((PackageEditor) part).getPackageEditorInput();
		} else {
			editorInput = part.getEditorInput();
		}
		// The input is expected to be non-null here; the adapter lookup gives null when the input
		// has no underlying resource.
		return editorInput.getAdapter(IResource.class);
	}

}
