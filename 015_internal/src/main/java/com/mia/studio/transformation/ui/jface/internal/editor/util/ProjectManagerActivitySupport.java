/*
 * Locks a unit editor while its project manager runs an activity, and unlocks it when the activity
 * ends, reloading it if a reload was requested in the meantime. install registers one listener for
 * each given activity kind, or for all activity when no kind is given. The listener is stored in
 * the editor's data under this class's name so that uninstall can find it. If the editor's control
 * is missing or disposed when a callback arrives, the listener unregisters itself instead.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Control;

import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectManagerActivityListener;
import scriptor.trans.rules.ProjectUnit;

public final class ProjectManagerActivitySupport implements
		ProjectManagerActivityListener {

	private final ProjectManager fProMan;
	private final AbstractUnitEditor fEditor;

	/**
	 * This is a fixed-size list view of the varargs array. When it is empty, the listener was
	 * registered without a kind, and dispose uses the same test to pick the matching remove call.
	 */
	private List<ActivityKind> fKinds;

	private ProjectManagerActivitySupport(AbstractUnitEditor editor,
			ProjectManager projectManager, ActivityKind... kinds) {
		super();
		this.fEditor = editor;
		this.fProMan = projectManager;
		this.fKinds = Arrays.asList(kinds);
		// This is stored before install registers anything, so uninstall can reach the instance as
		// soon as it exists.
		editor.setData(ProjectManagerActivitySupport.class.getName(), this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * scriptor.trans.rules.ProjectManagerActivityListener#activityStarted(scriptor
	 * .trans.rules.ProjectManager)
	 */
	@Override
	public void activityStarted(ProjectManager manager) {
		Control control = (Control) fEditor.getAdapter(Control.class);
		if (control != null && !control.isDisposed()) {
			fEditor.setFlag(AbstractUnitEditor.Flag.Locked, true);
		} else {
			dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * scriptor.trans.rules.ProjectManagerActivityListener#activityEnded(scriptor
	 * .trans.rules.ProjectManager)
	 */
	@Override
	public void activityEnded(ProjectManager manager) {
		Control control = (Control) fEditor.getAdapter(Control.class);
		if (control != null && !control.isDisposed()) {
			fEditor.setFlag(AbstractUnitEditor.Flag.Locked, false);
			// The ReloadRequest flag is checked only after unlocking, so the reload runs on an
			// unlocked editor.
			if (fEditor.getFlag(AbstractUnitEditor.Flag.ReloadRequest)) {
				fEditor.getSelf().reload();
			}
		} else {
			dispose();
		}
	}

	/**
	 * Remove its listeners
	 */
	private void dispose() {
		if (!fKinds.isEmpty()) {
			for (ActivityKind kind : fKinds) {
				fProMan.removeActivityListener(kind, this);
			}
		} else {
			fProMan.removeActivityListener(this);
		}
	}

	/**
	 * @return the editor
	 */
	public IUnitEditor getEditor() {
		return fEditor;
	}

	public static void install(AbstractUnitEditor editor, ActivityKind... kinds) {
		ProjectUnit unit = editor.getResolvableEditorInput().getUnit();
		// When the unit is null, closing or removed, no listener is registered and nothing is
		// stored, so a later uninstall does nothing.
		if (unit != null && !unit.isClosing() && !unit.isRemoved()) {
			ProjectManager projectMan = unit.getProject().getManager();
			ProjectManagerActivitySupport support = new ProjectManagerActivitySupport(
					editor, projectMan, kinds);
			if (kinds.length != 0) {
				for (ActivityKind kind : kinds) {
					projectMan.addActivityListener(kind, support);
				}
			} else {
				projectMan.addActivityListener(support);
			}
		}
	}

	public static void uninstall(AbstractUnitEditor editor) {
		ProjectManagerActivitySupport mas = (ProjectManagerActivitySupport) editor
				.getData(ProjectManagerActivitySupport.class.getName());
		if (mas != null) {
			// The instance stays in the editor's data after dispose, so calling uninstall a second
			// time runs the remove calls again.
			mas.dispose();
		}
	}

}
