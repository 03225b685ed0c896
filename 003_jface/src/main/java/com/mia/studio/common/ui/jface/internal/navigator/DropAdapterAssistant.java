/*
 * Handles drops into the navigator: every drop is accepted, but only a structured selection
 * dropped on an ArtefactContainerNode acts, copying or moving its files into the project's
 * resources folder and then updating the navigator content. Failures come back as the returned
 * status rather than as exceptions. A static list of moving resources is exposed read-only to
 * other classes.
 */
package com.mia.studio.common.ui.jface.internal.navigator;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.actions.MoveFilesAndFoldersOperation;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * The handler for drag & drop into the navigator.
 * 
 */
public class DropAdapterAssistant extends CommonDropAdapterAssistant {

	/**
	 * Static, so one list is shared by all instances; copy-on-write lets readers iterate the
	 * returned view while the list changes.
	 */
	private static List<IResource> movingResources = new CopyOnWriteArrayList<IResource>();

	/**
	 * Return the resources currently being moved.
	 */
	public static List<IResource> getMovingResources() {
		return Collections.unmodifiableList(movingResources);
	}

	/**
	 * Every drop is reported valid; filtering happens in handleDrop, which ignores targets that
	 * are not container nodes.
	 */
	public IStatus validateDrop(Object target, int operation, TransferData transferType) {
		return Status.OK_STATUS;
	}

	public IStatus handleDrop(final CommonDropAdapter aDropAdapter,
			final DropTargetEvent aDropTargetEvent, final Object aTarget) {

		// the resulting status

		IStatus status = Status.OK_STATUS;

		// get the selection

		IStructuredSelection selection = null;

		// Other transfer data leaves selection null, so the drop ends with OK status and nothing
		// changes.
		if (aDropTargetEvent.data instanceof IStructuredSelection)
			selection = (IStructuredSelection) aDropTargetEvent.data;

		if (aTarget instanceof ArtefactContainerNode && selection != null) {
			try{
			handleDrop((ArtefactContainerNode) aTarget, selection,
					aDropTargetEvent);
			}catch(CoreException e){
				// A failure while copying or moving is returned as the drop status rather than
				// thrown.
				status = e.getStatus();
			}
		}

		return status;
	}

	private void handleDrop(ArtefactContainerNode container,
			IStructuredSelection selection, DropTargetEvent event) throws CoreException {
		List<IResource> toDrop = new ArrayList<IResource>();
		// Only IFile elements are kept; folders and other objects are skipped, so a selection with
		// no files does nothing.
		for (Object object : selection.toArray()) {
			if (object instanceof IFile) {
				toDrop.add((IFile) object);
			}
		}

		if (!toDrop.isEmpty()) {

			IFolder folder = IProjectUtils.getMiaStudioResourcesFolder(container.getProject());
			CopyFilesAndFoldersOperation operation;
			// Move is chosen only when the DROP_MOVE bit is set; any other detail copies. Because
			// the move operation extends the copy operation, the same copyResources call performs
			// either one.
			if ((event.detail& DND.DROP_MOVE) != 0) {
				operation = new MoveFilesAndFoldersOperation(getShell());
			} else {
				operation = new CopyFilesAndFoldersOperation(getShell());
			}
			IResource[] resources = new IResource[toDrop.size()];
			operation.copyResources(toDrop.toArray(resources), folder);

			// The content service is updated so the dropped files appear under the container.
			getContentService().update();
		}
	}
}
