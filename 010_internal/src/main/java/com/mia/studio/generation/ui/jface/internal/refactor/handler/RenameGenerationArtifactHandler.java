/*
 * Command handler that opens a rename dialog for a generation artefact file. execute resolves the
 * current selection to a resource and, when it is a file, passes it with the active shell to
 * rename. rename looks up the workspace artefact for the file within its project's bundle and
 * fails with a CoreException if none exists. It then configures the dialog with a
 * RenameGenerationArtifactOperation, which performs the change. CoreExceptions reach the command
 * framework wrapped as ExecutionException.
 */
package com.mia.studio.generation.ui.jface.internal.refactor.handler;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.IRenameArtifactDialog;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.IRenameArtifactDialogFactory;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.refactor.operation.RenameGenerationArtifactOperation;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class RenameGenerationArtifactHandler extends AbstractHandler {

	/**
	 * Display the gui allowing to change the generation artifact name
	 * 
	 * @param shell
	 *            The container shell
	 * @param packageFile
	 *            The package file to update
	 * @throws CoreException
	 */
	public static void rename(Shell shell, IFile packageFile) throws CoreException {

		final String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(packageFile.getProject());
		MSGenerationArtefact artifact = (MSGenerationArtefact) IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefact(
				bundleSymbolicName, packageFile);
		// Fails early so that no dialog opens for a file without a registered artefact. The
		// message names the file's full workspace path.
		if (artifact == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					MessageFormat.format("No generation artifact for {0}", packageFile.getFullPath()))); //$NON-NLS-1$
		}

		// The file extension and an operation bound to this file and artefact are passed in, so
		// the dialog itself holds no rename logic.
		IRenameArtifactDialog renameDialog = IRenameArtifactDialogFactory.INSTANCE.create(shell, packageFile.getFileExtension(),
				new RenameGenerationArtifactOperation(packageFile, artifact));

		renameDialog.setLogicalName(artifact.getName());
		renameDialog.setResourceName(packageFile.getName());
		// Links the two names only when they already match. A file Foo.x whose artefact is named
		// Foo gives true; an artefact named Bar gives false.
		renameDialog.setSynchronizeLogicalAndResourceName(packageFile.getFullPath().removeFileExtension().lastSegment()
				.equals(artifact.getName()));
		// The regex strips the MS prefix and Impl suffix from the implementation class name, so
		// MSPackageImpl becomes Package in the title. A name that does not match is used whole.
		renameDialog.setTitle(MessageFormat.format(Messages.RenamePackageHandler_RenameGenerationPackage, artifact.getClass()
				.getSimpleName().replaceAll("MS(.+)Impl", "$1"))); //$NON-NLS-1$//$NON-NLS-2$
		// Rename workspace GenerationArtefact : references are not checked
		renameDialog.setReferencesUpdateSupported(false);
		renameDialog.open();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Get the current selection
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		IResource resource = ViewUtils.getResourceFromSelection(selection);
		// Selections that resolve to no resource or to a non-file resource are ignored without an
		// error.
		if (resource instanceof IFile) {
			try {
				rename(HandlerUtil.getActiveShell(event), (IFile) resource);
			} catch (CoreException ex) {
				// Keeps the original CoreException as the cause and reuses its message.
				throw new ExecutionException(ex.getMessage(), ex);
			}
		}
		// The command result is not used, and null is the value handlers conventionally return.
		return null;
	}
}
