/*
 * Gives a tree viewer a context menu that is rebuilt each time it opens. install creates the menu
 * manager and attaches its menu to the viewer control. Because all items are removed before
 * showing, populateContextMenu adds the browse action only when the current selection yields a
 * model element that is not a structural feature. Running the action browses that element, and an
 * ExecutionException is logged instead of propagating.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.tracestep.handlers.BrowseCurrentObjectHandler;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;

public final class VariableMenuSupport {
	
	private VariableMenuSupport() {}
	
	private static void createContextMenu(final TreeViewer viewer, final ITraceStepView view) {
		final MenuManager menuMgr = new MenuManager();
		final Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Without this, each showing would append another copy of the action to the menu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				populateContextMenu(manager, view, viewer);
			}
		});
	}

	protected static void populateContextMenu(IMenuManager manager, final ITraceStepView view, final TreeViewer viewer) {

		// Browse current object

		final EObject modelElement = BrowseCurrentObjectHandler.getModelElement((IStructuredSelection) viewer.getSelection());

		// Structural features are excluded, so the action appears only for other model elements.
		if (null != modelElement && ! EStructuralFeature.class.isInstance(modelElement) ) {

			final IAction action = new Action(Messages.VariableMenuSupport_BrowserCurrentObject ) {
				public void run() {
					try {
						BrowseCurrentObjectHandler.doBrowse(modelElement);
					}
					catch (ExecutionException ex) {
						MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
					}
				}
			};
			manager.add(action);
		}

		// Refreshes the menu after the items for this showing have been added.
		manager.update();
	}

	public static void install(TreeViewer fVariableViewer, ITraceStepView view) {
		createContextMenu(fVariableViewer, view);
	}

	
}
