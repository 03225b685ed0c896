/*
 * Opens a rename dialog for the transformation artifact behind a selected workspace file.
 * `execute` turns the current selection into a resource and proceeds only for an `IFile`. `rename`
 * resolves the artifact model for that file and builds the dialog around a
 * `RenameTransformationArtifactOperation` that performs the actual change. It then pre-fills the
 * dialog from the artifact and file before opening it. Lookup failures surface as `CoreException`,
 * which `execute` wraps for the command framework.
 */
package com.mia.studio.transformation.ui.jface.internal.refactor.handler;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.IRenameArtifactDialog;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.IRenameArtifactDialogFactory;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.refactor.operation.RenameTransformationArtifactOperation;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to rename a transformation artifact.
 */
public class RenameTransformationArtifactHandler extends AbstractHandler {

    /**
     * Rename the artifact of the given {@link IFile}.
     * 
     * @param shell
     * @param artifactFile
     */
    public static void rename(Shell shell, IFile artifactFile) throws CoreException {
        // The artifact is looked up by the owning project's bundle symbolic name together with the
        // file, so the same file name in another project resolves separately.
        String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(artifactFile
                .getProject());

        MSTransformationArtefact artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
                .getWorkspaceArtefact(bundleSymbolicName, artifactFile);
        // A file with no registered artifact stops here, before any dialog is shown; the message
        // carries the file's full workspace path.
        if (artifact == null) {
            throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                    MessageFormat.format("No transformation artifact for {0}", artifactFile.getFullPath()))); //$NON-NLS-1$
        }

        // The dialog kind is chosen by file extension, and the operation receives the same file
        // and artifact the dialog is pre-filled from.
        IRenameArtifactDialog dialog = IRenameArtifactDialogFactory.INSTANCE.create(shell,
                artifactFile.getFileExtension(), new RenameTransformationArtifactOperation(
                        artifactFile, artifact));

        dialog.setLogicalName(artifact.getName());
        dialog.setResourceName(artifactFile.getName());
        // Synchronization starts on only when the file base name equals the logical name:
        // "Foo.ext" with artifact "Foo" gives true, while "Foo2.ext" gives false.
        dialog.setSynchronizeLogicalAndResourceName(artifactFile.getFullPath()
                .removeFileExtension().lastSegment().equals(artifact.getName()));
        // The title uses the implementation class name with the MS prefix and Impl suffix
        // stripped, e.g. "MSRuleImpl" becomes "Rule". A name not matching the pattern is used
        // whole.
        dialog.setTitle(MessageFormat.format(Messages.RenameTransformationArtifactHandler_DialogTitle, artifact.getClass().getSimpleName().replaceAll("MS(.+)Impl", "$1"))); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.setReferencesUpdateSupported(true);
        dialog.open();
    }

    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IResource resource = ViewUtils.getResourceFromSelection(HandlerUtil
                .getCurrentSelection(event));

        // Selections that do not resolve to a file, including folders, projects or nothing, do
        // nothing and return null.
        if (resource instanceof IFile) {
            try {
                rename(HandlerUtil.getActiveShell(event), (IFile) resource);
            } catch (CoreException ex) {
                // Keeps the original exception as the cause so its status stays reachable.
                throw new ExecutionException(ex.getMessage(), ex);
            }
        }
        return null;
    }

}
