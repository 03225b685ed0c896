package com.mia.studio.transformation.ui.jface.internal.editor.util;

import org.eclipse.ui.IEditorPart;

/**
 * An object that is aware of the current editor in use.
 */
public interface ICurrentEditorAware {

	/**
	 * Get the current editor.
	 * 
	 * @return the current editor, perhaps <code>null</code>.
	 */
	public IEditorPart getCurrentEditor();

	/**
	 * Set the current active target editor.
	 * 
	 * @param targetEditor
	 *            the new target editor (<code>null</code> none).
	 */
	public void setCurrentEditor(IEditorPart targetEditor);

}
