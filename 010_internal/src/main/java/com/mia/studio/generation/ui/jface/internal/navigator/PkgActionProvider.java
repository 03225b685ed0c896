/*
 * Supplies model explorer actions: the inherited provider behaviour plus a group of new-element
 * actions that gets the same context and fills the same menus and action bars.
 */
package com.mia.studio.generation.ui.jface.internal.navigator;

import com.mia.studio.common.ui.jface.internal.navigator.action.NodeAction;
import com.mia.studio.generation.ui.jface.internal.navigator.action.NewElementActionGroup;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 *  Action on node in model explorer
 *
 */
public class PkgActionProvider extends CommonActionProvider {
	/** New element action group */
	private final NewElementActionGroup fNewGroup = new NewElementActionGroup();

	/**
	 * @see org.eclipse.ui.navigator.CommonActionProvider#filterAction(org.eclipse.jface.action.IAction)
	 */
	@Override
	protected boolean filterAction(IAction action) {
		// NodeAction instances are kept or hidden by their own isVisible result; every other
		// action goes through the default filter.
		boolean result = false;
		if ( action instanceof NodeAction ) {
			result = ((NodeAction)action).isVisible();
		} else {
			result = super.filterAction(action);
		}
		return result;
	}

	/**
	 * @see org.eclipse.ui.navigator.CommonActionProvider#setContext(org.eclipse.ui.actions.ActionContext)
	 */
	@Override
	public void setContext(ActionContext context) {
		// The context, which carries the current selection, is given to both the superclass and
		// the group so that both work from the same selection when the menus are filled later.
		super.setContext(context);
		fNewGroup.setContext(context);
	}
	/**
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
		// Inherited entries are added first and the new-element entries after them.
		super.fillContextMenu(menu);
		fNewGroup.fillContextMenu(menu);
	}
	/**
	 * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	@Override
	public void fillActionBars(IActionBars actionBars) {
		// The action bars are filled in the same order as the context menu: inherited
		// contributions, then the group's.
		super.fillActionBars(actionBars);
		fNewGroup.fillActionBars(actionBars);
	}
}
