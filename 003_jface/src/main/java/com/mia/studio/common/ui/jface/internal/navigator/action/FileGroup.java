/*
 * Action group that builds the navigator's Refresh and Delete actions and feeds each new selection
 * to them. It then adds whichever of them apply to the context menu and the global action bars.
 * The context must be set before filling, because visibility is computed from the selection each
 * action last received.
 */
package com.mia.studio.common.ui.jface.internal.navigator.action;

import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

public class FileGroup extends ActionGroup {

    private NodeAction fRefreshAction;
    private NodeAction fDeleteAction;

    public FileGroup() {
        createActions();
    }

    @Override
    public void fillContextMenu(final IMenuManager menu) {
        super.fillContextMenu(menu);
        for (NodeAction action : getActions()) {
            // isVisible also updates the action's enabled state as a side effect.
            if (action.isVisible()) {
                menu.add(action);
            }
        }
    }

    @Override
    public void fillActionBars(final IActionBars actionBars) {
        super.fillActionBars(actionBars);
        for (NodeAction action : getActions()) {
            if (action.isVisible()) {
                actionBars.setGlobalActionHandler(action.getId(), action);
            }
        }
    }

    protected void createActions() {
        fRefreshAction = new RefreshAction(Messages.FileGroup_RefreshLabel);
        // The ids match the workbench's REFRESH and DELETE ids so that fillActionBars registers
        // these actions as handlers for the standard Refresh and Delete commands.
        fRefreshAction.setActionDefinitionId(ActionFactory.REFRESH.getCommandId());
        fRefreshAction.setId(ActionFactory.REFRESH.getId());

        fDeleteAction = new DeleteAction(Messages.FileGroup_DeleteLabel);
        fDeleteAction.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
        fDeleteAction.setId(ActionFactory.DELETE.getId());
    }

    @Override
    public void setContext(final ActionContext context) {
        super.setContext(context);
        // A null context clears the selection of both actions, which makes them invisible and
        // disabled until a new context arrives.
        ISelection selection = null;
        if (context != null) {
            selection = context.getSelection();
        }
        for (NodeAction action : getActions()) {
            action.setSelection(selection);
        }
    }

    public List<NodeAction> getActions() {
        // A new fixed-size list is built on each call, and its order, refresh before delete, sets
        // the order of the menu entries.
        return Arrays.asList(fRefreshAction, fDeleteAction);
    }
}
