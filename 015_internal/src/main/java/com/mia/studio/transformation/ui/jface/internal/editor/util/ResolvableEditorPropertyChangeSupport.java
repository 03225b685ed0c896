/*
 * Forwards property changes from a project unit and its project to a resolvable editor. An error
 * within the edited unit shows that error, a modified change updates dirty state, removal closes
 * the editor, and a reload request from a Project reloads it. One listener instance is shared by
 * both sources. After the editor's control is disposed, the next event from either source removes
 * the listener from that source only.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.internal.AbstractResolvable;

public final class ResolvableEditorPropertyChangeSupport implements
		PropertyChangeListener {

	private final IResolvableEditor fEditor;

	private ResolvableEditorPropertyChangeSupport(IResolvableEditor editor) {
		super();
		fEditor = editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		Resolvable resolvable = (Resolvable) evt.getSource();
		if (fEditor.isControlDisposed()) {
			// Only the source of this event is unsubscribed; the other source keeps the listener
			// until it also fires.
			resolvable.removePropertyChangeListener(this);
		} else if ("lastError".equals(evt.getPropertyName())
				&& checkSource(resolvable)) {
			fEditor.showResolvableError(resolvable);
		} else if ("modified".equals(evt.getPropertyName())) {
			fEditor.dirtyStateChanged();
		} else if ("removed".equals(evt.getPropertyName())) {
			fEditor.close(false);
		} else if ("projectReloadRequested".equals(evt.getPropertyName())
				&& (resolvable instanceof Project)) {
			fEditor.reload();
		}
	}

	/**
	 * Ensure the source belongs to the unit edited by this editor
	 */
	private boolean checkSource(Resolvable resolvable) {
		IResolvableEditorInput editorInput = fEditor
				.getResolvableEditorInput();
		// Returns false when the editor input is not a unit input, even if the resolvable belongs
		// to the project.
		if (resolvable instanceof AbstractResolvable
				&& editorInput instanceof IUnitEditorInput
				&& AbstractResolvable
						.isDescendant(
								((IUnitEditorInput) fEditor
										.getResolvableEditorInput()).getUnit(),
								resolvable)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the editor
	 */
	public IResolvableEditor getEditor() {
		return fEditor;
	}

	public static void install(IResolvableEditor editor, ProjectUnit unit) {
		ResolvableEditorPropertyChangeSupport support = new ResolvableEditorPropertyChangeSupport(
				editor);
		// No handle is returned; in this code, the listener is removed only from propertyChange
		// once the editor's control is disposed.
		unit.addPropertyChangeListener(support);
		unit.getProject().addPropertyChangeListener(support);
	}
}
