package com.mia.studio.transformation.ui.jface.internal.editor;

import org.eclipse.core.commands.operations.IUndoContext;

/**
 * Editor that opens on its own or embedded as the element editor of a unit editor, its master.
 * The master and the undo context are set before the editor is initialized.
 */
public interface IEmbeddableEditor extends IResolvableEditor {

	/**
	 * @return whether the editor is embedded in a master
	 */
	boolean isEmbedded();

	/**
	 * @param master
	 *            the unit editor that embeds this editor
	 */
	void setMaster(AbstractUnitEditor master);

	/**
	 * @return the unit editor that embeds this editor, or null when it opened on its own
	 */
	AbstractUnitEditor getMaster();

	/**
	 * @param undoContext
	 *            the context the editor's operations are recorded in
	 */
	void setUndoContext(IUndoContext undoContext);
}
