/*
 * Copies a list of actions from a package into a package extension as overrides, with one
 * script-creation child per action. After the children succeed in execute or redo, actionsExtended
 * makes the extension extend the last package in the chain that starts at the source package,
 * unless the extension is that package. It then saves the extension through its open editor or
 * directly to its workspace file, reveals the first overridden action, and refreshes the actions
 * view of the source package's editor. Undo reverts only the children.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageExtension;

public class OverrideInOperation extends CompositePackageEditionOperation {

	private final scriptor.generic.kernel.Package fPackage;
	private final PackageExtension fExtension;
	private final List<ActionInfo> fActions;

	public OverrideInOperation(scriptor.generic.kernel.Package fromPkg, PackageExtension toPkg,
			List<ActionInfo> actionInfo) throws CoreException {
		super(Messages.OverrideInOperation_OverrideActions);
		fPackage = fromPkg;
		fExtension = toPkg;
		fActions = actionInfo;
		// Children are built in the constructor, so a CoreException from creating any of them
		// aborts construction.
		configure();
	}

	private void configure() throws CoreException {
		for (ActionInfo action : fActions) {
			add(ScriptLifecycleOperation.newCreateOperation(fExtension, action));
		}
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus status = super.execute(monitor, info);

		// The extension step runs only when the aggregated child status is OK; any other status is
		// returned unchanged.
		if (status.isOK()) {
			status = actionsExtended();
		}

		return status;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus status = super.redo(monitor, info);

		if (status.isOK()) {
			status = actionsExtended();
		}

		return status;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return super.undo(monitor, info);
	}

	private IStatus actionsExtended() {
		IStatus status = Status.OK_STATUS;
		// For a chain P -> E1 -> E2, the walk stops at E2. If fExtension is not E2, it is made to
		// extend E2 and becomes the new end of the chain.
		scriptor.generic.kernel.Package extendedPkg = fPackage;

		// walk up to the last package of the extension chain
		while (extendedPkg.getExtension() != null) {
			extendedPkg = extendedPkg.getExtension();
		}

		if (!fExtension.equals(extendedPkg)) {
			fExtension.extendsPackage(extendedPkg);
		}

		MSPackage artefact = fExtension.getArtefact();
		if (artefact == null) {
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					MessageFormat.format(Messages.OverrideInOperation_MissingArtefact, fExtension.getName()));
		} else {
			IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(new PackageEditorInput(artefact));

			try {
				// get(0) requires at least one action. On an empty list the exception is caught
				// below and turned into an ERROR status.
				MOFAction firstAction = fActions.get(0).findAction(fExtension);

				if (editor != null) {
					editor.save(false);

					// remove empty type nodes view mask
					editor.viewMaskEmptyTypes(false);

					editor.revealPackageElement(firstAction, false);

					// restore the view mask
					editor.viewMaskEmptyTypes(true);
				} else {
					// With no editor open, the extension is saved to its workspace file when one
					// is found, then an editor is opened on the first action.
					IFile location = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
					if (location != null) {
						// save in the workspace
						fExtension.save(location);
					}

					editor = IEditorUtils.INSTANCE.openPackageEditorFor(firstAction);
				}
			} catch (Exception e) {
				status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage(), e); //$NON-NLS-1$
			}

			// This runs even after an error status above. It refreshes the actions viewer of the
			// source package's editor, if that editor is open.
			artefact = fPackage.getArtefact();
			if (artefact != null) {
				editor = IEditorUtils.INSTANCE.findPackageEditor(new PackageEditorInput(artefact));
				if (editor != null) {
					ActionsView actionsView = editor.getAdapter(ActionsView.class);
					if (actionsView != null) {
						actionsView.getViewer().refresh(true);
					}
				}
			}
		}
		return status;
	}
}
