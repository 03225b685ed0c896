/*
 * Editor input for resolvable editors, giving the selected element, a tracking ID, read-only
 * state, restoration of the stored selection, the backing transformation artefact, and whether a
 * reload is needed.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;

public interface IResolvableEditorInput extends IEditorInput {

	Resolvable getElement();

	/**
	 * Returns the tracking ID of the resource input.
	 */
	String getTrackingID();

	boolean isReadOnly();

	void restore() throws CoreException;

        MSTransformationArtefact getArtefact();

    boolean needsReload();

}
