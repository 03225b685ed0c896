/*
 * Navigator action that deletes the workspace file behind a selected artefact file node and then
 * tells the artefact's content manager about the removal. The delete runs through the workbench's
 * undoable resource-delete operation. NodeAction supplies the selection handling and calls run
 * with the first selected node. The static delete method can also be called directly.
 */
package com.mia.studio.common.ui.jface.internal.navigator.action;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.undo.DeleteResourcesOperation;

public class DeleteAction extends NodeAction {

    public DeleteAction() {
        super();
    }

    public DeleteAction(final String text, final ImageDescriptor image) {
        super(text, image);
    }

    public DeleteAction(final String text, final int style) {
        super(text, style);
    }

    public DeleteAction(final String text) {
        super(text);
    }

    @Override
    protected boolean canHandle(final Node element) {
        // Only artefact file nodes pass this check, but NodeAction still enables the action when
        // any one selected node passes, even in a mixed selection.
        return element instanceof ArtefactFileNode;
    }

    @Override
    protected void run(final Node element) {
        DeleteAction.delete(element);

    }

    public static void delete(final Node element) {
        // The type check is repeated here because callers can reach this static method without
        // going through canHandle, and any other node is silently skipped.
        if (element instanceof ArtefactFileNode) {
            ArtefactFileNode fileNode = (ArtefactFileNode) element;
            final IFile file = fileNode.getFile();
            final MSArtefact artefact = fileNode.getArtefact();

            // Because the status starts as cancel, a null file or a failed execution leaves it not
            // OK, so the content manager is notified only after a delete that reported success.
            IStatus opStatus = Status.CANCEL_STATUS;

            if (file != null) {
                // The final true asks the operation to delete the file's contents on disk as well
                // as the workspace resource.
                DeleteResourcesOperation operation = new DeleteResourcesOperation(new IResource[] { file },
                        MessageFormat.format("Removing {0}", file.getName()), true);
                try {
                    // No progress monitor is passed, and the active part of the active page is
                    // given as UI info, so this call expects an open workbench window.
                    opStatus = operation.execute(
                            null,
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
                } catch (ExecutionException ex) {
                    MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
                }
            }

            ArtefactContentManager layoutManager = null;
            if (opStatus.isOK()) {
                // The lookup may return null when no manager contributes for this artefact, and
                // then nothing is notified.
                layoutManager = NodeFactory.INSTANCE.getContentManager(artefact);
            }
            if (layoutManager != null) {
                layoutManager.artefactFileRemoved(artefact, file);
            }

        }
    }
}
