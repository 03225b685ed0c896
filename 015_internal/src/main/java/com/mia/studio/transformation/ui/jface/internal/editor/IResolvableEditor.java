package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.editor.IExtendedEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;

/**
 * An interface that defines all the common methods that must be defined for a
 * multi page editor or a standard editor.
 *
 *
 *
 */
public interface IResolvableEditor extends IExtendedEditor,
		IEditorPart {

	/**
	 * Retrieve the {@link IResolvableEditorInput} used by the editor.
	 */
	IResolvableEditorInput getResolvableEditorInput();

    /**
     * Notifies the editor that its dirty state has changed.
     */
    void dirtyStateChanged();

	/**
	 * Get the Undo context used to make some Undo / Redo operations.
	 */
	IUndoContext getUndoContext();

	IActionSupport getActionSupport();

	/**
	 * The {@link Resolvable} element to reveal and select.
	 */
	void revealElement(Resolvable element, boolean refreshLabels);

	void actionUndo(final IProgressMonitor monitor) throws ExecutionException;
	void actionRedo(final IProgressMonitor monitor) throws ExecutionException;

	void refreshLabels();

	void activate();

    /**
     * Returns whether the editor was closed.
     */
    boolean closeIfNotModifiedRecently();

    /**
     * Returns whether the editor's control has been disposed.
     */
    boolean isControlDisposed();

	void showResolvableError(final Resolvable resolvable);

	/**
	 * Returns the current editor.
	 *
	 * @return the current editor
	 */
	IResolvableEditor getSelf();

	/**
	 * Refreshes the editor to integrate the changes made on the underlying
	 * resource.
	 */
	void reload();

    /**
     * Stores a key-value pair on the editor, read back with getData.
     */
    void setData(final String key, final Object value);

    Object getData(final String key);
}
