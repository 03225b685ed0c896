/*
 * Builds the context menu that a ServiceSetEditor shows in its service set explorer, based on the
 * current selection and a read-only flag. fillContextMenu is the entry point and adds, in this
 * order, an Attributes submenu, an Add submenu, a separator with Declarations of and References to
 * submenus, and a Paste action. Submenus go before or after the "edition" and "Properties" items
 * when the manager has them, and at the end otherwise. Each action captures the editor and the
 * selected element when the menu is built, and calls back into them only when it runs.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dialog.ServicePropertiesDialog;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.AddImportHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.PasteResolvableHandler;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.DeclarationsOfOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ReferencesToOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Service;

@SuppressWarnings("deprecation")
public final class ServiceSetExplorerMenuSupport {

	/**
	 * Holds only static helpers, so no instance is ever created.
	 */
	private ServiceSetExplorerMenuSupport() {
	}

	public static void fillContextMenu(IMenuManager manager, final ServiceSetEditor context, IStructuredSelection selection,
			boolean readOnly) {
		// Only a single Rule or Service in a writable editor gets the Attributes submenu; this
		// instanceof test is what lets addAttributeMenu cast the element back to Service or Rule.
		if (!readOnly && selection.size() == 1 && (selection.getFirstElement() instanceof Rule || selection.getFirstElement() instanceof Service)) {
			addAttributeMenu(manager, (Resolvable) selection.getFirstElement(), context);
		}
		
		// The Add submenu appears for every selection, and even when the editor is read-only.
		addAdditionMenu(manager, context);
		
		// The search submenus only need a single Resolvable, so they also appear in read-only
		// editors.
		if (selection.size() == 1 && selection.getFirstElement() instanceof Resolvable) {
			Separator separator = new Separator();
			separator.setVisible(true);
			manager.add(separator);
			addDeclarationOfMenu(manager, context, (Resolvable) selection.getFirstElement());
			addReferenceToMenu(manager, context, (Resolvable) selection.getFirstElement());
		}

		// The clipboard is checked on the display of the editor's shell; with no unit element on
		// it, no Paste entry is offered.
		if(!readOnly && UnitElementTransferHelper.clipboardHasElement(context.getSite().getShell().getDisplay())) {
			addPasteMenu(manager, context);
		}
	}
	
	private static void addAdditionMenu(IMenuManager manager, final ServiceSetEditor context) {
		MenuManager addMenu = new MenuManager(Messages.ServiceSetExplorerMenuSupport_Add);

		try {
			// JFace throws IllegalArgumentException when no item has the id "edition", and the
			// submenu is then appended at the end instead.
			manager.insertBefore("edition", addMenu); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			manager.add(addMenu);
		}
		
		IAction action;
		action = new Action(Messages.RuleSetExplorerMenuSupport_Import) {
			@Override
			public void run() {
				// The unit is read from the editor input when the action runs, not when the menu
				// is built.
				AddImportHandler.doImport(context.getSite().getShell(), context.getResolvableEditorInput().getUnit(), context);
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/eview16/new_import.gif")); //$NON-NLS-1$
		addMenu.add(action);

		action = new Action(Messages.RuleSetExplorerMenuSupport_Service) {
			@Override
			public void run() {
				ServicePropertiesDialog.newService(context.getSite().getShell(), context.getResolvableEditorInput().getUnit());
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/eview16/new_service.gif")); //$NON-NLS-1$
		addMenu.add(action);
	}

	public static void addAttributeMenu(IMenuManager manager, final Resolvable element, final ServiceSetEditor context) {
		MenuManager subMenu = new MenuManager(Messages.ServiceSetExplorerMenuSupport_Attributes);

		// AS_CHECK_BOX makes the entry show a check mark; running it hands the toggle to the
		// editor rather than changing the element here.
		IAction action = new Action(Messages.ServiceSetExplorerMenuSupport_Enabled, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				context.actionToggleEnabledState(element);
			}
		};
		// The check mark mirrors the element's current isEnabled value; any element that is not a
		// Service is cast to Rule, so callers must pass one of these two types.
		if (element instanceof Service) {
			action.setChecked(((Service) element).isEnabled());
		} else {
			action.setChecked(((Rule) element).isEnabled());
		}
		subMenu.add(action);

		try {
			// The submenu goes after the "Properties" item if there is one, or is appended
			// otherwise.
			manager.insertAfter("Properties", subMenu); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			manager.add(subMenu);
		}
	}

	public static void addDeclarationOfMenu(IMenuManager manager, final IAdaptable context, final Resolvable element) {
		MenuManager subMenu = new MenuManager(Messages.ServiceSetExplorerMenuSupport_DeclarationsOf);
		manager.add(subMenu);

		IAction action = new Action(Messages.ServiceSetExplorerMenuSupport_ThisObject) {
			@Override
			public void run() {
				try {
					// The two entries differ only in the boolean passed to the operation: true
					// goes with the ThisObject label and false with CalledObjects. The operation
					// runs with no event and gets the editor as its IAdaptable context.
					new DeclarationsOfOperation(element, true).execute(null, context);
				} catch (ExecutionException ex) {
					// A failed search is logged against the plugin and does not propagate out of
					// run.
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}
		};
		subMenu.add(action);

		action = new Action(Messages.ServiceSetExplorerMenuSupport_CalledObjects) {
			@Override
			public void run() {
				try {
					new DeclarationsOfOperation(element, false).execute(null, context);
				} catch (ExecutionException ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}
		};
		subMenu.add(action);
	}

	public static void addReferenceToMenu(IMenuManager manager, final IAdaptable context, final Resolvable element) {
		MenuManager subMenu = new MenuManager(Messages.ServiceSetExplorerMenuSupport_ReferencesTo);
		manager.add(subMenu);

		IAction action = new Action(Messages.ServiceSetExplorerMenuSupport_ThisObject) {
			@Override
			public void run() {
				try {
					// Same pattern as the declarations submenu, with true paired with the
					// ThisObject label.
					new ReferencesToOperation(element, true).execute(null, context);
				} catch (ExecutionException ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}
		};
		subMenu.add(action);

		action = new Action(Messages.ServiceSetExplorerMenuSupport_CalledObjects) {
			@Override
			public void run() {
				try {
					new ReferencesToOperation(element, false).execute(null, context);
				} catch (ExecutionException ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}
		};
		subMenu.add(action);
	}

	public static void addPasteMenu(IMenuManager manager, final IResolvableEditor editor) {
		// If the editor's action support already holds an EditorHandlerAction for paste, this adds
		// nothing to the menu.
		IAction action = editor.getActionSupport().getAction(ActionFactory.PASTE.getCommandId());
		if (!(action instanceof EditorHandlerAction)) {
			// Otherwise a new handler action wraps a PasteResolvableHandler; the action definition
			// id ties it to the workbench paste command.
			action = new EditorHandlerAction(editor, ActionFactory.PASTE.getCommandId(), new PasteResolvableHandler());
			action.setText("Paste");
			action.setActionDefinitionId(ActionFactory.PASTE.getId());
			try {
				// Placed before the "Properties" item when present, appended otherwise.
				manager.insertBefore("Properties", action); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				manager.add(action);
			}
		}
	}

}
