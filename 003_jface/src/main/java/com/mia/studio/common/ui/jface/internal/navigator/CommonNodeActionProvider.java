/*
 * Navigator action provider that combines its own FileGroup actions with the action providers
 * contributed by the registered content managers. setContext, fillContextMenu and fillActionBars
 * each run the superclass step first, then FileGroup, then every external provider in turn. The
 * external providers are collected once, on first use, and reused afterwards, so setContext must
 * reach them before they fill menus.
 */
package com.mia.studio.common.ui.jface.internal.navigator;

import com.mia.studio.common.ui.jface.internal.navigator.action.FileGroup;
import com.mia.studio.common.ui.jface.internal.navigator.action.NodeAction;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.DefaultNodeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * A action provider for the navigator that handles most of the required actions.
 * 
 */
public class CommonNodeActionProvider extends CommonActionProvider {

	private final FileGroup fFileGroup = new FileGroup();

	/**
	 * Null until the first getExternalProviders call; after that the list stays fixed, so a
	 * content manager registered later is not picked up by this instance.
	 */
	private List<CommonActionProvider> fProvidedProviders;

	private List<CommonActionProvider> getExternalProviders() {
		if (fProvidedProviders == null) {
			fProvidedProviders = new ArrayList<CommonActionProvider>();
			for (ArtefactContentManager manager : DefaultNodeFactory.getContentManagers()) {
				CommonActionProvider externalProvider = manager.getActionProvider();
				if (externalProvider != null) {
					fProvidedProviders.add(externalProvider);
				}
			}
		}
		// A read-only view keeps callers from changing the cached list.
		return Collections.unmodifiableList(fProvidedProviders);
	}

	/**
	 * A NodeAction decides its own visibility and bypasses the superclass filter; any other action
	 * falls back to the default filtering.
	 */
	protected boolean filterAction(IAction action) {
		boolean result;
		if (action instanceof NodeAction) {
			result = ((NodeAction) action).isVisible();
		} else {
			result = super.filterAction(action);
		}
		return result;
	}

	public void setContext(ActionContext context) {
		super.setContext(context);
		fFileGroup.setContext(context);

		for (CommonActionProvider externalProvider : getExternalProviders()) {
			externalProvider.setContext(context);
		}
	}

	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

		fFileGroup.fillContextMenu(menu);
		for (CommonActionProvider externalProvider : getExternalProviders()) {
			// A separator goes before each external provider's entries, so every contributed group
			// is set apart from the previous one.
			menu.add(new Separator());
			externalProvider.fillContextMenu(menu);
		}
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		fFileGroup.fillActionBars(actionBars);
		for (CommonActionProvider externalProvider : getExternalProviders()) {
			externalProvider.fillActionBars(actionBars);
		}
	}
}
