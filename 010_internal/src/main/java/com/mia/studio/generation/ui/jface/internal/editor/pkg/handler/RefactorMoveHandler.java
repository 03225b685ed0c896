/*
 * Opens the move dialog for the package elements selected in the active editor. The selection
 * comes from the editor site's selection provider and is turned into PackageElements by
 * PackageElementDNDSupport. No undoable operation is built here; the dialog receives the list and
 * the active shell, and the method always returns null.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.generation.ui.jface.internal.dialog.PackageElementTransferDialog;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.PackageElement;

public class RefactorMoveHandler extends AbstractPackageEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.generation.ui.jface.commands.RefactoryMove";
	
	@Override
	protected Object doExecute(ExecutionEvent event, IAdaptable info)
			throws ExecutionException {

		//get current selection
		ISelection selection = null;
		// With no active editor, selection stays null, instanceof fails and nothing happens.
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor != null) {
			selection = editor.getSite().getSelectionProvider().getSelection();
		}
		
		if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
			
			//get list of package elements (categories, properties, files and actions)
			List<PackageElement> list = PackageElementDNDSupport.getPackageElements(((IStructuredSelection) selection).toList());
			// The dialog opens only if at least one selected item maps to a package element.
			if (!list.isEmpty()) {
				PackageElementTransferDialog.openMove(HandlerUtil.getActiveShell(event), list);
			}
		}
	
		return null;
	}
}
