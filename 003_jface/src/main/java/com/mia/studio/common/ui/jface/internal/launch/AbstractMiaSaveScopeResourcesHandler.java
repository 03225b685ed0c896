package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.dialog.ScopedResourcesSelectionDialog;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Status handler called before a launch to save the dirty editors whose resources belong to the
 * projects of the launch. The status source is <code>{ILaunchConfiguration, IProject[]}</code>,
 * the projects of the launch in build order. As the debug preference "save dirty editors before
 * launching" says, the editors are saved at once ("always"), not saved ("never") or saved after
 * the user has chosen the resources ("prompt").
 * <p>
 * Returns {@link Boolean#TRUE} to go on with the launch, {@link Boolean#FALSE} when the user
 * cancels.
 * </p>
 */
public abstract class AbstractMiaSaveScopeResourcesHandler implements IStatusHandler {

	/** The debug preference telling whether dirty editors are saved before a launch. */
	private static final String PREF_SAVE_DIRTY_EDITORS_BEFORE_LAUNCH = "org.eclipse.debug.ui.save_dirty_editors_before_launch"; //$NON-NLS-1$

	public Object handleStatus(IStatus status, Object source) throws org.eclipse.core.runtime.CoreException {
		IProject[] projects = null;
		// The projects are taken only from an Object[] of at least two entries, whose second entry
		// must be an IProject[]. Otherwise scope stays null, nothing is saved and the launch goes
		// on.
		if (source instanceof Object[] && ((Object[]) source).length > 1) {
			projects = (IProject[]) ((Object[]) source)[1];
		}
		final IProject[] scope = projects;
		final String save = DebugUITools.getPreferenceStore().getString(PREF_SAVE_DIRTY_EDITORS_BEFORE_LAUNCH);
		// One-element array so the runnable can hand back its answer. It starts as TRUE so the
		// "never" case goes on with the launch.
		final Boolean[] result = new Boolean[] { Boolean.TRUE };
		// Any value other than NEVER, an empty or unset one included, leads to saving; only PROMPT
		// asks the user first.
		if (!MessageDialogWithToggle.NEVER.equals(save)) {
			// syncExec runs the dialog and the saves on the UI thread and waits for them, so
			// result[0] is set before it is returned.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					result[0] = saveScopedResources(scope, MessageDialogWithToggle.PROMPT.equals(save));
				}
			});
		}
		return result[0];
	}

	/**
	 * Saves the dirty resources of the projects, after asking the user which ones if prompt is set.
	 * 
	 * @return false if the user cancelled
	 */
	private Boolean saveScopedResources(IProject[] projects, boolean prompt) {
		IResource[] resources = getScopedDirtyResources(projects);
		// Nothing dirty in the scope: no dialog is shown and the launch goes on.
		if (resources.length == 0) {
			return Boolean.TRUE;
		}
		Object[] toSave = resources;
		if (prompt) {
			ScopedResourcesSelectionDialog dialog = new ScopedResourcesSelectionDialog(
					PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					resources, new ArrayContentProvider(), new WorkbenchLabelProvider());
			dialog.setTitle(Messages.AbstractMiaSaveScopeResourcesHandler_RessourcesSelectionDialogTitle);
			// Cancelling or closing the dialog stops the launch.
			if (dialog.open() != Window.OK) {
				return Boolean.FALSE;
			}
			toSave = dialog.getResult();
		}
		// The user may deselect everything; nothing is then saved and the launch still goes on.
		if (toSave.length > 0) {
			// The dialog result is an Object[], so it is copied into the IResource[] that
			// IDE.saveAllEditors takes.
			IResource[] selected = Arrays.asList(toSave).toArray(new IResource[toSave.length]);
			// No second confirmation; the boolean returned by the save becomes the launch answer.
			return Boolean.valueOf(IDE.saveAllEditors(selected, false));
		}
		return Boolean.TRUE;
	}

	/**
	 * @param projects the projects of the launch, or null when they are not known
	 * @return the resources of the dirty editors of all workbench pages that belong to the projects
	 */
	protected IResource[] getScopedDirtyResources(IProject[] projects) {
		// A LinkedHashSet lists a resource dirty in several windows or pages once, in the order
		// first found.
		Set<IResource> dirtyResources = new LinkedHashSet<IResource>();
		if (projects != null) {
			List<IProject> scope = Arrays.asList(projects);
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IEditorPart part : page.getDirtyEditors()) {
						IResource resource = getResource(part);
						// Editors without a workspace resource, or on a project outside the
						// launch, are left unsaved.
						if (resource != null && scope.contains(resource.getProject())) {
							dirtyResources.add(resource);
						}
					}
				}
			}
		}
		return dirtyResources.toArray(new IResource[dirtyResources.size()]);
	}

	/**
	 * @param part a dirty editor
	 * @return the resource the editor edits, or null if it has none
	 */
	protected IResource getResource(IEditorPart part) {
		return part.getEditorInput().getAdapter(IResource.class);
	}
}
