/*
 * Reacts to builds of a project: when a clean starts, it closes the package editors open on that
 * project's workspace artefacts. Only the clean hook does work; the other three callbacks are
 * empty. Unmodified editors are closed at once. Modified ones are first listed in a multi-select
 * save dialog on the UI thread, and afterwards each of them is closed, whether the user picked it
 * or not.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PackageEditorCompilationParticipant implements
		ICompilationParticipant {

	public void aboutToBuild(IProject project) {
	}

	public void buildFinished(IProject project) {
	}

	public void buildStarting(IProject miaProject) {
	}

	public void cleanStarting(IProject miaProject) {

		// On ferme les éditeurs non modifies du projet, les autres sont proposes a la sauvegarde puis fermes
		try {
			// Artefacts are found by the project's bundle symbolic name; only MSPackage artefacts
			// are checked for an open editor.
			List<MSArtefact> artefacts = IGenerationArtefactUtils.INSTANCE
			.getWorkspaceArtefacts(IProjectUtils
					.getBundleSymbolicName(miaProject));

			List<IPackageEditor> dirtyEditors = new ArrayList<IPackageEditor>();
			
			for (MSArtefact artefact : artefacts) {
				if (artefact instanceof MSPackage) {
					IPackageEditor editor = IEditorUtils.INSTANCE
							.findPackageEditor((MSPackage) artefact);
					if (editor != null) {
						if (editor.isDirty()) {
							dirtyEditors.add(editor);
						} else {
							editor = WorkbenchUtil.synchronize(
									IPackageEditor.class, editor);
							editor.close(false);
						}
					}
				}
			}

			if (!dirtyEditors.isEmpty()) {
				saveDirtyEditors(dirtyEditors);
				// This loop runs only after the dialog is answered, because saveDirtyEditors waits
				// on syncExec. Editors the user left unselected, or all of them on cancel, are
				// closed with no save call. Selected ones, already closed in the dialog, get close
				// called again.
				for (IPackageEditor editor : dirtyEditors) {
					editor = WorkbenchUtil.synchronize(IPackageEditor.class,
							editor);
					editor.close(false);
				}
			}
		} catch (CoreException e) {

		}
	}

	/**
	 * Affiche une liste d'editeurs et permet leur sauvegarde.
	 * 
	 * @param dirtyEditors
	 */
	private static void saveDirtyEditors(final List<IPackageEditor> dirtyEditors) {
		// syncExec runs the dialog on the display thread and blocks until it finishes, so a caller
		// on another thread resumes only after the user answers.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {

				ElementListSelectionDialog dialog = new ElementListSelectionDialog(
						PlatformUI.getWorkbench().getDisplay()
								.getActiveShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						// Each entry in the list is labelled with its editor input's name.
						return ((IPackageEditor) element)
								.getPackageEditorInput().getName();
					}

				});
				dialog.setElements(dirtyEditors.toArray());
				dialog.setMultipleSelection(true);
				dialog.setMessage("Save editors ?");
				dialog.setBlockOnOpen(true);
				// Only on OK are the selected editors saved and closed; cancelling saves nothing.
				if (dialog.open() == Window.OK) {
					for (Object obj : dialog.getResult()) {
						IPackageEditor editor = (IPackageEditor) obj;
						editor.save(false);
						editor.close(false);
					}
				}
			}
		});
	}

}
