/*
 * Adds one Rename action to the navigator context menu and registers it as the global rename
 * handler. Running the action executes the workbench rename command through the handler service.
 * The action is built lazily once, so the menu and the action bars share the same instance.
 */
package com.mia.studio.common.ui.jface.internal.navigator;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Manages Refactor actions.
 * 
 */
public class RefactorActionProvider extends CommonActionProvider {

	private IAction fRenameAction;

	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		menu.add(getRenameAction());
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// Registering under the standard rename id routes the workbench rename menu entry and key
		// binding to this action.
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),
				getRenameAction());
	}

	/**
	 * Rename action that invokes the workbench rename command.
	 */
	public IAction getRenameAction() {
		if (fRenameAction == null) {
			fRenameAction = new Action(Messages.RefactorActionProvider_Rename) {
				public void run() {
					// The command runs with an empty SWT Event; each of the four checked failures
					// is only logged, so the user sees no error.
					final IHandlerService handlerService = PlatformUI.getWorkbench().getService(
							IHandlerService.class);
					try {
						handlerService.executeCommand(ActionFactory.RENAME.getCommandId(), new Event());
					} catch (ExecutionException e) {
						MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
					} catch (NotDefinedException e) {
						MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
					} catch (NotEnabledException e) {
						MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
					} catch (NotHandledException e) {
						MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
					}
				}
			};
			// The id and definition id tie the action to the rename command, so its key binding is
			// shown and used.
			fRenameAction.setId(ActionFactory.RENAME.getId());
			fRenameAction.setActionDefinitionId(ActionFactory.RENAME.getCommandId());
		}
		return fRenameAction;
	}
}
