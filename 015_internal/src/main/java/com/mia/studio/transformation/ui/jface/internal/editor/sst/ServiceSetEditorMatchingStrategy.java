package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;

/**
 * The matching strategy for service set editors
 */
public class ServiceSetEditorMatchingStrategy implements IEditorMatchingStrategy {

	/**
	 * @see org.eclipse.ui.IEditorMatchingStrategy#matches(org.eclipse.ui.IEditorReference,
	 *      org.eclipse.ui.IEditorInput)
	 */
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		boolean match = false;
		IEditorPart editor = editorRef.getEditor(false);
		// A stub editor that only hands a file on has no unit input and never matches.
		if (editor instanceof IServiceSetEditor && ((IServiceSetEditor) editor).getResolvableEditorInput() != null) {
			IServiceSetEditor rstEditor = (IServiceSetEditor) editor;
			// provided input is a resource editor input
			if (input instanceof IServiceSetEditorInput) {
				MSServiceSet artefact = ((IServiceSetEditorInput) input)
						.getArtefact();
				// A null artifact on the given input gives no match instead of a
				// NullPointerException.
				match = artefact != null
						&& artefact.equals(rstEditor
								.getResolvableEditorInput().getArtefact());
			}
			// provided input is a raw file
			else if (input instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) input).getFile();
				// A raw file matches when it is the workspace file behind the open editor's
				// artifact.
				IFile editorFile = ITransformationArtefactUtils.INSTANCE
						.getWorkspaceFile(rstEditor.getResolvableEditorInput()
								.getArtefact());
				match = file.equals(editorFile);
			}
		}
		return match;
	}
}
