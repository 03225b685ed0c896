/*
 * A retargeting action for package editors. When run, it finds the package editor active in the
 * workbench window, and from that editor's active part it gets the action registered under this
 * action's definition id. It then runs that action, or does nothing if none is found.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class PackageEditorAction extends Action {
	private final PackageEditor fEditor;

	public PackageEditorAction(PackageEditor editor, String actionID) {
		super();

		fEditor = editor;
		setActionDefinitionId(actionID);
	}

	public void run() {
		IAction action = getActiveAction();
		if (action != null) {
			action.run();
		}
	}

	/**
	 * The active inner editor is asked first by definition id. If it has no such action, the
	 * global action handler on the active part's site is tried.
	 */
	public IAction getActiveAction() {
		IAction action = null;
		IEditorPart editorPart = getEditor().getActiveEditor();
		if (editorPart instanceof IPackageInnerEditor) {
			action = ((IPackageInnerEditor) editorPart)
					.getAction(getActionDefinitionId());
		}
		if (action == null && editorPart != null) {
			action = editorPart.getEditorSite().getActionBars()
					.getGlobalActionHandler(getActionDefinitionId());
		}
		return action;
	}

	/**
	 * Prefers the package editor that is active now, reached directly or through an inner editor's
	 * master editor, so one action instance follows focus. It falls back to the editor it was
	 * built with.
	 */
	private PackageEditor getEditor() {
		PackageEditor editor = null;
		IEditorPart part = fEditor.getSite().getWorkbenchWindow()
				.getActivePage().getActiveEditor();
		if (part instanceof PackageEditor) {
			editor = (PackageEditor) part;
		} else if (part instanceof IPackageInnerEditor) {
			editor = (PackageEditor) ((IPackageInnerEditor) part)
					.getMasterEditor();
		}
		if (editor == null) {
			editor = fEditor;
		}
		return editor;
	}

}
