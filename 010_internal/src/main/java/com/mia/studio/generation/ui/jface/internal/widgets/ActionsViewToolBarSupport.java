/*
 * Builds and keeps the toolbar of an actions view: the caller hands an existing SWT ToolBar to
 * populate, which adds push buttons for moving between related scripts and packages and check
 * buttons for choosing which actions the view lists. Each button is created lazily by its getter,
 * gets its image, tooltip and initial state, and forwards clicks to a matching action method on
 * the owning view. updateForSelection then enables the navigation buttons from the first selected
 * element. The getters and setToolBarLayoutData work on the toolbar stored by populate.
 */
package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.internal.fs.util.DefaultActionViewConfig;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import scriptor.generic.kernel.MOFAction;

public class ActionsViewToolBarSupport {
	
	/* ============================ instance variables =============================*/
	
	private ToolBar fToolBar;

	/**
	 * The four navigation items stay null unless populate's edition and config check passes;
	 * updateForSelection treats a null super-script item as "no navigation buttons exist".
	 */
	private ToolItem fGoToSuperScriptButton;
	private ToolItem fGoToSubScriptButton;
	private ToolItem fGoToSuperPackageButton;
	private ToolItem fGoToSubPackageButton;
	
	private ToolItem fInheritanceViewKindButton;
	private ToolItem fOverridableViewKindButton;
	
	private final ActionsView fView;

	public ActionsViewToolBarSupport(ActionsView actionsViewPart) {
		super();
		fView = actionsViewPart;
	}

	/* ======================= accessing =========================*/
	
	public ActionsView getView() {
		return fView;
	}
	
	/* ================ accessing the widgets =============== */
	
	protected ToolItem getGoToSuperScriptButton() {
		// The first call appends a new item to the toolbar, so the order of first calls fixes the
		// left-to-right order; later calls return the same item. It starts disabled until
		// updateForSelection enables it.
		if (fGoToSuperScriptButton == null) {
			fGoToSuperScriptButton = new ToolItem(fToolBar, SWT.PUSH);
			fGoToSuperScriptButton.setImage(ImageUtils.getMetaObjectUpImage());
			fGoToSuperScriptButton.setEnabled(false);
			fGoToSuperScriptButton.setToolTipText(Messages.ActionsView_GoToSuperScript);
			fGoToSuperScriptButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionGoToSuperScript();
				}
			});
		}
		return fGoToSuperScriptButton;
	}
	
	private ToolItem getGoToSubScriptButton() {
		if (fGoToSubScriptButton == null) {
			fGoToSubScriptButton = new ToolItem(fToolBar, SWT.PUSH);
			fGoToSubScriptButton.setImage(ImageUtils.getMetaObjectDownImage());
			fGoToSubScriptButton.setEnabled(false);
			fGoToSubScriptButton.setToolTipText(Messages.ActionsView_GoToSubScript);
			fGoToSubScriptButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionGoToSubScript();
				}
			});
		}
		return fGoToSubScriptButton;
	}
	
	protected ToolItem getGoToSuperPackageButton() {
		if (fGoToSuperPackageButton == null) {
			fGoToSuperPackageButton = new ToolItem(fToolBar, SWT.PUSH);
			fGoToSuperPackageButton.setImage(GenerationImageUtils.getPackageUpImage());
			fGoToSuperPackageButton.setEnabled(false);
			// updateForSelection enables this item from isOverriding, while its tooltip names the
			// overridden script.
			fGoToSuperPackageButton.setToolTipText(Messages.ActionsView_GoToOverridenScript);
			fGoToSuperPackageButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionGoToSuperPackage();
				}
			});
		}
		return fGoToSuperPackageButton;
	}
	
	protected ToolItem getGoToSubPackageButton() {
		if (fGoToSubPackageButton == null) {
			fGoToSubPackageButton = new ToolItem(fToolBar, SWT.PUSH);
			fGoToSubPackageButton.setImage(GenerationImageUtils.getPackageDownImage());
			fGoToSubPackageButton.setEnabled(false);
			fGoToSubPackageButton.setToolTipText(Messages.ActionsView_GoToOverridingScript);
			fGoToSubPackageButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionGoToSubPackage();
				}
			});
		}
		return fGoToSubPackageButton;
	}
	
	protected ToolItem getInheritanceViewKindButton() {
		if (fInheritanceViewKindButton == null) {
			fInheritanceViewKindButton  = new ToolItem(fToolBar, SWT.CHECK);
			fInheritanceViewKindButton.setImage(GenerationImageUtils.getImage("icons/full/eview16/show_inherited.gif"));
			// The check state starts from the scriptor's stored show-inherited property; the
			// listener only calls the view's toggle and does not change this selection itself.
			fInheritanceViewKindButton.setSelection(getView().getScriptor().getProperties().getShowInheritedActions());
			fInheritanceViewKindButton.setToolTipText(Messages.ActionsView_ShowInheritedScripts);
			fInheritanceViewKindButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionToggleInheritenceViewKind();
				}
			});
		}
		return fInheritanceViewKindButton;
	}
	
	protected ToolItem getOverridableViewKindButton() {
		if (fOverridableViewKindButton == null) {
			fOverridableViewKindButton = new ToolItem(fToolBar, SWT.CHECK);
			fOverridableViewKindButton.setImage(GenerationImageUtils.getImage("icons/full/eview16/show_overridable.gif"));
			// Same pattern as the inheritance button, seeded from the show-overridable property.
			fOverridableViewKindButton.setSelection(getView().getScriptor().getProperties().getShowOverridableActions());
			fOverridableViewKindButton.setToolTipText(Messages.ActionsView_ShowOverridableScripts);
			fOverridableViewKindButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event evt) {
					getView().actionToggleOverridableViewKind();
				}
			});
		}
		return fOverridableViewKindButton;
	}
	
	public void updateForSelection(IStructuredSelection aSelection) {
		// Only this item is tested because populate creates all four together; calling the getters
		// below without this check would create the missing buttons on the toolbar.
		if (fGoToSuperScriptButton == null) {
			return;
		}
		if (aSelection.isEmpty()) {
			getGoToSubPackageButton().setEnabled(false);
			getGoToSubScriptButton().setEnabled(false);
			getGoToSuperPackageButton().setEnabled(false);
			getGoToSuperScriptButton().setEnabled(false);
		} else {
			
			// Only the first element counts. For example, a MOFAction that is overridden but has
			// no action on a subtype enables the sub-package button and disables the sub-script
			// button.
			Object selectedObject = aSelection.getFirstElement();
			if (selectedObject instanceof MOFAction) {
				MOFAction selectedAct = (MOFAction) selectedObject;
				getGoToSubPackageButton().setEnabled(selectedAct.isOverridden());
				getGoToSubScriptButton().setEnabled(selectedAct.hasActionOnSubType());
				getGoToSuperPackageButton().setEnabled(selectedAct.isOverriding());
				getGoToSuperScriptButton().setEnabled(selectedAct.hasActionOnSuperType());
			} else {
				// Any non-action element, such as a package node, disables all four navigation
				// buttons.
				getGoToSubPackageButton().setEnabled(false);
				getGoToSubScriptButton().setEnabled(false);
				getGoToSuperPackageButton().setEnabled(false);
				getGoToSuperScriptButton().setEnabled(false);
			}
		}
	}
	
	public void setToolBarLayoutData(Object layoutData) {
		// Relies on populate having stored the toolbar; before that fToolBar is null and this call
		// throws a NullPointerException.
		fToolBar.setLayoutData(layoutData);
	}
	
	public void populate(ToolBar aToolBar) {
		// Guards against adding a second set of items, which the lazy getters would otherwise skip
		// but still rebind fToolBar.
		if (fToolBar != null) {
			throw new IllegalStateException("The toolbar has already been created");
		}
		fToolBar = aToolBar;
		
		// The four navigation buttons are created only when the edition can edit scripts and the
		// view is outside a generation unit. If they are skipped, updateForSelection leaves them
		// uncreated.
		if (getView().getScriptor().getEdition().canEditScripts()
			&& ! ((DefaultActionViewConfig) getView().getConfig()).isInGenerationUnit()) { 
			// add the scripts navigation buttons
			getGoToSuperScriptButton();
			getGoToSubScriptButton();
			getGoToSuperPackageButton();
			getGoToSubPackageButton();
		}
		
		// add the view kind buttons (use in generation unit edition too)
		getInheritanceViewKindButton();
		getOverridableViewKindButton();
		// On versions before Juno, a synthetic Show event with button 2 is passed straight to the
		// viewer control's menu listeners so they run once without the menu being opened.
		if (! DebugUtils.isJunoOrGreater()) {
			Menu menuForToolBar = getView().getViewer().getControl().getMenu();
			// before Juno, send a show event to the viewer's menu
			Event evt = new Event();
			evt.type = SWT.Show;
			evt.button = SWT.BUTTON2;
			menuForToolBar.notifyListeners(SWT.Show, evt);
		}
	}
	
	public ToolBar getToolBar() {
		// Returns null until populate has been called.
		return fToolBar;
	}
	
}
