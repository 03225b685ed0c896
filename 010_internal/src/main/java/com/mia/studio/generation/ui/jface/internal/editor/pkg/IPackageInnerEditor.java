/*
 * Contract for an editor nested inside a package editor: it is linked to its owning editor, shares
 * that editor's input, is told when it is activated or the package is saved, and exposes its
 * actions by id.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.ui.jface.internal.editor.IExtendedEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INavigationLocationProvider;

public interface IPackageInnerEditor extends IExtendedEditor, INavigationLocationProvider, IEditorPart {

	public static final int MINIMUM_WIDTH = 400;

	public static final int MINIMUM_HEIGHT = 200;

	public void setOwnerEditor(IPackageEditor editor);

	public IPackageEditor getMasterEditor();

	/**
	 * @see IEditorPart#getEditorInput()
	 */
	public IPackageEditorInput getEditorInput();

	public void activate();

	/**
	 * Inform the editor it has been saved
	 */
	public void packageSaved();

	public void doInnerSave(IProgressMonitor monitor);

	/**
	 * PackageEditorAction calls this with its definition id and falls back to the site's global
	 * action handler when the answer is null.
	 */
	public IAction getAction(String actionId);

}
