package com.mia.studio.common.ui.jface.internal.editor;

/**
 * Extended features of a workbench editor
 */
public interface IExtendedEditor {
	/**
	 * Tells whether the contents of the editor have changed since the last save operation.
	 * If this value changes the part must fire a property listener
	 * event with {@link org.eclipse.ui.IEditorPart#PROP_DIRTY}.
	 * <p>
	 * The value of this method only ever changes between <code>true</code>
	 * and <code>false</code>.
	 * </p>
	 * 
	 * @return <code>true</code> if the contents have been modified and need
	 *         saving, and <code>false</code> if they have not changed since
	 *         the last save
	 */
	public boolean isDirty();

	/**
	 * Closes the editor
	 * 
	 * @param save
	 *            whether to save the changes without the user questionnaire
	 */
	public void close(boolean save);

	/**
	 * Saves the content of the editor
	 * @param confirm whether the user is asked to confirm the save
	 */
	public void save(boolean confirm);
}
