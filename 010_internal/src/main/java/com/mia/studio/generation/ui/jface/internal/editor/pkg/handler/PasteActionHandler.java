/*
 * Pastes package elements from the system clipboard into the edited package as one undoable step.
 * doExecute reads the clipboard through getClipboardContent and filters the list against the
 * editor input's package and its first category. It then asks PackageElementDNDSupport for
 * elements that already exist, and each non-empty group gets its own
 * PackageElementTransferOperation, the duplicate one flagged true. When both groups exist, the
 * duplicate operation is nested inside the transfer operation, so a single undo reverts the whole
 * paste. checkEnablement reads the clipboard on every check and enables paste whenever any content
 * comes back.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementTransfer;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PackageElementTransferOperation;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.PackageElement;

public class PasteActionHandler extends AbstractPackageEditionHandler {

	/**
	 * Reuses the workbench's standard Paste command id, so this handler answers the global Paste
	 * action.
	 */
	public static final String COMMAND_ID = ActionFactory.PASTE.getCommandId();
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info)
			throws ExecutionException {
		
		// Stays OK when nothing is pasted: the content is not a list, the list is empty, or the
		// input lacks a package or categories.
		IStatus result = Status.OK_STATUS;
		
		//accept clipboard content
		Object cbContent = getClipboardContent(info);
		if (cbContent instanceof List<?>) {
			List<PackageElement> list = (List<PackageElement>) cbContent;
			
			//check input
			IPackageEditorInput input = getAdapter(info, IPackageEditorInput.class);
			// The non-empty check on categories is what makes the get(0) calls below safe.
			if (!list.isEmpty() && (input != null) && (input.getPackage() != null) && !input.getCategories().isEmpty()) {
				
				//filter elements (check categories at least)
				scriptor.generic.kernel.Package pkg = input.getPackage();
				// Only the first category of the input is used as the paste target, even when
				// several are present.
				Category category = input.getCategories().get(0);
				list = PackageElementDNDSupport.filterElements(pkg, category, list, false);
				
				// This call takes no argument, so its list does not come from the local list; keep
				// it right after filterElements.
				List<PackageElement> elementsToDuplicate = PackageElementDNDSupport.getElementsAlreadyExist();
				
				//run undoable operation
				PackageElementTransferOperation operation = null;
				
				//will there be any paste operation? 
				if (!list.isEmpty()) {
					operation = new PackageElementTransferOperation(input.getPackage(), input.getCategories().get(0),
							list, false);
					operation.addContext(getAdapter(info, IUndoContext.class));
					operation.setEditionContext(info);
				}
				
				//will there be any duplicate operation?  
				if (!elementsToDuplicate.isEmpty()) {
					PackageElementTransferOperation duplicateElementsOperation = new PackageElementTransferOperation(input.getPackage(),
							input.getCategories().get(0), elementsToDuplicate, true);  
					duplicateElementsOperation.addContext(getAdapter(info, IUndoContext.class));
					duplicateElementsOperation.setEditionContext(info);
					// Example: if filtering leaves no elements but two already exist, the
					// duplicate operation becomes the only operation; if both groups are
					// non-empty, it is added as a child.
					if (operation == null) {
						operation = duplicateElementsOperation;
					} else {
						operation.add(duplicateElementsOperation);
					}
				}
				
				// Null only when both groups are empty, in which case OK is returned without
				// running anything.
				if (operation != null) {
					result = ViewUtils.runUndoableOperation(operation, null, info);
				}
			}
		}
		
		return result;
	}

	@Override
	protected boolean checkEnablement(IAdaptable info) {
		
		//paste is possible if clipboard contains valid data
		if (getClipboardContent(info) != null) {
			// Any non-null content enables paste, even an empty list, for which doExecute then
			// does nothing.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens a fresh Clipboard on the Display adapted from info, reads it with
	 * PackageElementTransfer and disposes it; any exception is logged at debug level and null is
	 * returned.
	 */
	private static Object getClipboardContent(IAdaptable info) {
		
		Object clipboardContent = null;
		
		//accept clipboard content
		try {
			Clipboard clipboard = new Clipboard(getAdapter(info, Display.class));
			clipboardContent = clipboard.getContents(PackageElementTransfer.INSTANCE);
			clipboard.dispose();	
		} catch (Exception ex) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
		}
		
		return clipboardContent;
	}
}
