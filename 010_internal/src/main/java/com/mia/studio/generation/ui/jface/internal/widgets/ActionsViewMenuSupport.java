/*
 * Rebuilds the context menu of an ActionsView each time it is populated, choosing submenus from
 * the view's current state. Editable views get New and Refactor submenus, filled from menu
 * contributions registered under ids derived from the view class name. A selected action adds
 * Override In, Declarations Of and References To submenus, and a selected Scenario adds a
 * find-references item. Menu items forward to action methods on the view; the check-box items also
 * keep the view's toolbar buttons in step.
 */
package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;

public class ActionsViewMenuSupport {

    private final ActionsView fView;

    public ActionsViewMenuSupport(ActionsView view) {
        this.fView = view;
    }

    public ActionsView getView() {
        return this.fView;
    }

    protected void populateContextMenu(MenuManager manager) {
        // The menu is rebuilt from scratch on each call, so its items follow the current selection
        // and read-only state.
        manager.removeAll();
        // The site comes from whichever part is active in the workbench, not from fView itself,
        // and contributions are registered on that site.
        IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite();

        if (! getView().isReadOnly()) {
            MenuManager newMenu = new MenuManager(Messages.ActionsView_NewMenuLabel);
            MenuManager refactorMenu = new MenuManager(Messages.ActionsView_RefactorMenuLabel);

            IMenuService menuService = site.getService(IMenuService.class);
            // Without a menu service, the three menus are registered with the site under the view
            // class name and its _New and _Refactor suffixes, so contributions can fill them.
            if (menuService == null) {
                // If the menu service is unavailable, register and populate our own menus
                site.registerContextMenu(ActionsView.class.getName(), manager, getView().getViewer());
                site.registerContextMenu(MessageFormat.format("{0}_New", ActionsView.class.getName()), newMenu, getView().getViewer()); //$NON-NLS-1$
                site.registerContextMenu(MessageFormat.format("{0}_Refactor", ActionsView.class.getName()), refactorMenu, getView().getViewer()); //$NON-NLS-1$
            } else {
                menuService.populateContributionManager(manager, "popup:" + ActionsView.class.getName()); //$NON-NLS-1$
                // If the popup location yields no items, the code falls back to the same site
                // registration used when no service exists; otherwise the two submenus are filled
                // from their own popup locations.
                if (manager.getItems().length == 0) {
                    site.registerContextMenu(ActionsView.class.getName(), manager, getView().getViewer());
                    site.registerContextMenu(MessageFormat.format("{0}_New", ActionsView.class.getName()), newMenu, getView().getViewer()); //$NON-NLS-1$
                    site.registerContextMenu(MessageFormat.format("{0}_Refactor", ActionsView.class.getName()), refactorMenu, getView().getViewer()); //$NON-NLS-1$
                } else {
                    menuService.populateContributionManager(newMenu, MessageFormat.format("popup:{0}_New", ActionsView.class.getName())); //$NON-NLS-1$
                    menuService.populateContributionManager(refactorMenu, MessageFormat.format("popup:{0}_Refactor", ActionsView.class.getName())); //$NON-NLS-1$
                }
            }
            // New goes first and Refactor last, around any contributed items.
            manager.insert(0, newMenu);
            manager.add(refactorMenu);
        }
        // The override and navigation submenus appear only while an action is selected.
        if (getView().getSelectedAction() != null) {
            manager.add(new Separator());
            MenuManager overrideMenu = new MenuManager(Messages.ActionsView_OverrideIn);
            populateOverrideInMenu(overrideMenu);
            manager.add(overrideMenu);
            manager.add(new Separator());
        }
        manager.add(new Separator());
        MenuManager viewMenu = new MenuManager(Messages.ActionsView_View);
        populateViewMenu(viewMenu);
        manager.add(viewMenu);
        manager.add(new Separator());
        if (getView().getSelectedAction() != null) {
            manager.add(new Separator());
            MenuManager declOfMenu = new MenuManager(Messages.ActionsView_DeclarationsOf);
            populateDeclarationOfMenu(declOfMenu);
            manager.add(declOfMenu);
            MenuManager refToMenu = new MenuManager(Messages.ActionsView_ReferencesTo);
            populateReferenceToMenu(refToMenu);
            manager.add(refToMenu);
            manager.add(new Separator());
        }
        // For a selected Scenario, this item runs the same reference search as References To >
        // This script.
        if (getView().getSelectedPackageElement() instanceof Scenario) {
			IAction action = new Action(Messages.ActionsViewMenuSupport_FindReferences) {
				@Override
				public void run() {
					getView().actionReferenceToThisScript();
				}
			};
			manager.add(action);
        }
        manager.updateAll(false);
    }

    protected void populateDeclarationOfMenu(MenuManager manager) {
        IAction thisScript = new Action(Messages.ActionsView_ThisScript) {
            @Override
            public void run() {
                getView().actionDeclarationOfThisScript();
            }
        };
        manager.add(thisScript);
        IAction calledScript = new Action(Messages.ActionsView_CalledScripts) {
            @Override
            public void run() {
                getView().actionDeclarationOfCalledScripts();
            }
        };
        manager.add(calledScript);
    }

    protected void populateReferenceToMenu(MenuManager manager) {
        IAction thisScript = new Action("This script") { //$NON-NLS-1$
            @Override
            public void run() {
                getView().actionReferenceToThisScript();
            }
        };
        manager.add(thisScript);
        IAction calledScript = new Action("Called scripts") { //$NON-NLS-1$
            @Override
            public void run() {
                getView().actionReferenceToCalledScripts();
            }
        };
        manager.add(calledScript);
    }

    protected void populateViewMenu(MenuManager manager) {
        // Checked states are copied from the toolbar buttons when the menu is built. Running an
        // item toggles the view setting, then writes the config's new flag back to the matching
        // toolbar button, so menu and toolbar stay consistent.
        IAction action = new Action(Messages.ActionsView_ShowInheritedScripts, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                getView().actionToggleInheritenceViewKind();
                getView().getToolBarSupport().getInheritanceViewKindButton().setSelection(getView().getConfig().isShowInheritedActions());
            }
        };
        action.setImageDescriptor(GenerationImageUtils.getImageDescriptor("icons/full/eview16/show_inherited.gif")); //$NON-NLS-1$
        action.setChecked(getView().getToolBarSupport().getInheritanceViewKindButton().getSelection());
        manager.add(action);
        action = new Action(Messages.ActionsView_ShowOverridableScripts, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                getView().actionToggleOverridableViewKind();
                getView().getToolBarSupport().getOverridableViewKindButton().setSelection(getView().getConfig().isShowOverridableActions());
            }
        };
        action.setImageDescriptor(GenerationImageUtils.getImageDescriptor("icons/full/eview16/show_overridable.gif")); //$NON-NLS-1$
        action.setChecked(getView().getToolBarSupport().getOverridableViewKindButton().getSelection());
        manager.add(action);
    }

    protected void populateOverrideInMenu(MenuManager manager) {
        MOFAction selectedObject = getView().getSelectedAction();
        List<scriptor.generic.kernel.Package> subPackages = new ArrayList<scriptor.generic.kernel.Package>();
        MOFAction action;
        // Follows the override chain to the final overriding action, so extension packages are
        // counted from that action's package. Example: an action in P is overridden in Q, and Q is
        // extended by R, which is extended by S; the list becomes [R, S].
        for (action = selectedObject; action.isOverridden();) {
            action = action.getOverridingAction();
        }
        // Collects each package along the extension chain until getExtension returns null.
        for (scriptor.generic.kernel.Package subPackage = action.getPackage().getExtension(); subPackage != null; subPackage = subPackage.getExtension()) {
            subPackages.add(subPackage);
        }
        populateOverrideInMenu(manager, subPackages);
    }

    /**
     * A system action gets a single disabled item saying system packages cannot be extended.
     * Otherwise the one selected package forms a single hierarchy. The menu then lists one enabled
     * item per sub-package, or a disabled placeholder when there are none, followed by a separator
     * and a New Package Extension item.
     */
    protected void populateOverrideInMenu(MenuManager manager, List<scriptor.generic.kernel.Package> subPackages) {
        MOFAction selectedObject = getView().getSelectedAction();
        boolean onlyOneHierarchy = false;
        boolean includeSystem = selectedObject.isSystem();
        List<scriptor.generic.kernel.Package> selectedPackages = null;
        if (includeSystem) {
            selectedPackages = Collections.emptyList();
            onlyOneHierarchy = false;
        } else {
            selectedPackages = Collections.singletonList(selectedObject.getPackage());
            onlyOneHierarchy = selectedPackages.size() == 1;
        }
        if (! onlyOneHierarchy && ! includeSystem) {
            List<scriptor.generic.kernel.Package> allPackages = selectedPackages.get(0).getPackageHierarchy();
            // suppose we have only one hierarchy, change this test to false only if we have 2 packages that are not in the same hierarchy
            onlyOneHierarchy = true;
            for (scriptor.generic.kernel.Package selectedPackage : selectedPackages) {
                onlyOneHierarchy = onlyOneHierarchy && allPackages.contains(selectedPackage);
            }
        }
       if (onlyOneHierarchy) {
            if (! subPackages.isEmpty())  {
                for (final scriptor.generic.kernel.Package subPackage : subPackages) {
                    IAction action = new Action(subPackage.getName()) {
                        @Override
                        public void run() {
                            // The loop variable is final, so each item captures and overrides in
                            // its own package.
                            getView().actionOverrideIn(subPackage);
                        }
                    };
                    action.setImageDescriptor(GenerationImageUtils.getImageDescriptor("icons/full/obj16/package_obj.gif")); //$NON-NLS-1$
                    manager.add(action);
                }
            } else {
                IAction menuAction = new Action(Messages.ActionsView_NoExtendedPackage) {
                    // no run behavior
                };
                // Disabled items only show a message; their run does nothing.
                menuAction.setEnabled(false);
                manager.add(menuAction);
            }
            manager.add(new Separator());
            IAction action = new Action(Messages.ActionsView_NewPackageExtension) {
                @Override
                public void run() {
                    getView().actionNewPackageExtension();
                }
            };
            manager.add(action);
        } else {
            String text;
            if (includeSystem) {
                text = Messages.ActionsView_CannotExtendSystemPackage;
            } else {
                text = Messages.ActionsView_SelectActionsFromOneHierarchy;
            }
            IAction menuAction = new Action(text) {
                // do nothing
            };
            menuAction.setEnabled(false);
            manager.add(menuAction);
        }
    }
}
