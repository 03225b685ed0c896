package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.OsgiBundleServiceProvider;
import com.mia.studio.common.ui.jface.internal.utils.IMetamodelBrowser;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.MetaObjectContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.MetaObjectLabelProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.MetaObjectViewerFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Package;

/**
 * Panel showing a tree of the types available in the current metamodel, with a tool bar. Tool bar buttons switch between the different view
 * modes.
 * 
 */
public class MetaObjectsView extends AbstractArtifactView {

	/**
	 * Classification modes of the tree. Their names are stored as the view property "viewKind" and
	 * read back with valueOf, so renaming a constant breaks reading stored properties.
	 */
	public enum ViewKind {
		Alphabetic, Inheritance, Packages
	};

	// -- View property names

	private static final String PROP_MASK_EMPTY_TYPES = "maskEmptyTypes"; //$NON-NLS-1$
	private static final String PROP_SHOW_OVERRIDABLE_ACTIONS = "showOverridableActions"; //$NON-NLS-1$
	private static final String PROP_VIEW_KIND = "viewKind"; //$NON-NLS-1$

	private TreeViewer fTreeViewer;

	private ToolItem fBrowseMetamodelButton;
	private ToolItem fAlphabeticViewKindButton;
	private ToolItem fInheritanceViewKindButton;
	private ToolItem fPackagesViewKindButton;
	private ToolItem fMaskEmptyTypesButton;
	private ToolItem fShowOverridableActionsTypesButton;

	private MetaObjectViewerFilter fFilter;

	private MetaObjectContentProvider fContentProvider;

	private MetamodelScriptsManager fTypeManager;

	private boolean fLocked;

	private final List<ISelectionChangedListener> fSelectionChangedListeners;

	private boolean fMaskEmptyTypes;

	private boolean fShowOverridableActions;

	private IMetamodelBrowser fBrowser;

	private List<Package> fSelectedPackages;

	private ViewKind fViewKind;

	/**
	 * UIPreferences store and restore the global UI preferences of the view i.e. : expanded nodes, selected node.
	 * 
	 * 
	 */
	public static class UIPreferences {

		private final MetaObjectFacade metaObject;
		private final Object[] expandedObjects;

		/**
		 * Constructor with view
		 * 
		 * @param view
		 *            a view
		 */
		UIPreferences(MetaObjectsView view) {
			// Captures only the single selected facade and the expanded elements, not scroll
			// position.
			this.metaObject = view.getSelectedMeta();
			this.expandedObjects = view.getViewer().getExpandedElements();
		}

		/**
		 * Selects the meta object within the view; if no meta object is selected, selects the default one.
		 * 
		 * @param view
		 *            a view
		 */
		public void selectMetaObject(MetaObjectsView view) {
			// Without a captured selection, the default type is selected rather than leaving the
			// tree empty.
			if (this.metaObject == null) {
				view.selectDefaultMetaObject();
			} else {
				view.setSelectedMeta(this.metaObject);
			}
		}

		/**
		 * Restores the previous UI settings
		 * 
		 * @param view
		 *            a view to restore
		 */
		public void restore(MetaObjectsView view) {
			// Expansion is restored before selection, under the viewer lock. The selection
			// restored afterwards is not locked, so it does reach the listeners.
			view.getViewer().setExpandedElements(this.expandedObjects);
			selectMetaObject(view);
		}
	}

	/**
	 * Creates an artifact view.
	 * 
	 * @param frame
	 *            the view container.
	 * @param style
	 *            the view style.
	 * @param scriptManager
	 *            the script manager.
	 */
	public MetaObjectsView(Composite frame, int style, MetamodelScriptsManager scriptManager) {
		this(frame, style, scriptManager, null);
	}

	/**
	 * Creates an artifact view.
	 * 
	 * @param frame
	 *            the view container.
	 * @param style
	 *            the view style.
	 * @param scriptManager
	 *            the script manager.
	 * @param toolkit
	 *            the toolkit to use to create UI widgets (only if the view is used in a multi-page editor for instance) or <code>null</code>.
	 * 
	 * @see Composite#Composite(Composite, int).
	 */
	public MetaObjectsView(Composite frame, int style,
			MetamodelScriptsManager scriptManager, FormToolkit toolkit) {
		super(frame, style);
		this.fTypeManager = scriptManager;
		// A copy-on-write list lets a listener add or remove listeners while fireSelectionChanged
		// is iterating.
		this.fSelectionChangedListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
		initialize(toolkit);
	}

	/**
	 * Without a toolkit, the panel uses a 3-column grid holding the title, tool bar and a filler
	 * label, and the tree spans all three columns. With a toolkit, the tree fills the panel and no
	 * tool bar is built.
	 */
	private void initialize(FormToolkit toolkit) {
		GridData gridData;

		if (toolkit == null) {
			final GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 2;
			layout.verticalSpacing = 2;
			setLayout(layout);

			final Label title = new Label(this, SWT.NONE);
			title.setText(Messages.MetaObjectsView_Types);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			title.setLayoutData(gridData);

			final ToolBar toolbar = new ToolBar(this, SWT.FLAT
					| SWT.NO_FOCUS);
			gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
			toolbar.setLayoutData(gridData);
			populateToolBar(toolbar);

			final Label filler = new Label(this, SWT.NONE);
			filler.setText("  "); //$NON-NLS-1$
		} else {
			toolkit.adapt(this, true, true);
			FillLayout layout = new FillLayout();
			layout.marginHeight = 2;
			layout.marginWidth = 2;
			setLayout(layout);
		}

		Tree tree = null;

		if (toolkit == null) {
			tree = new Tree(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER | SWT.FULL_SELECTION);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			tree.setLayoutData(gridData);
		} else {
			tree = toolkit.createTree(this, SWT.SINGLE | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.FULL_SELECTION);
		}

		initializeViewer(tree);

		// The popup menu and drag-and-drop need the viewer, so they follow initializeViewer.
		createPopupMenu(this.fTreeViewer);
		installDNDSupport();

		// Initial state and input are applied here only for the stand-alone layout; with a
		// toolkit, the caller activates the view.
		if (toolkit == null) {
			activateInitialState();
		}
	}

	private void initializeViewer(final Tree tree) {
		// Restoring expanded nodes can make the tree emit selection events. The view is locked
		// meanwhile so those events never reach the external listeners. The finally block releases
		// the lock even if expansion throws.
		this.fTreeViewer = new TreeViewer(tree) {
			@Override
			public void setExpandedElements(Object[] elements) {
				MetaObjectsView.this.setLocked(true);
				try {
					super.setExpandedElements(elements);
				} finally {
					MetaObjectsView.this.setLocked(false);
				}
			}
		};
		this.fTreeViewer.setLabelProvider(new MetaObjectLabelProvider());
		this.fContentProvider = new MetaObjectContentProvider(
				ViewKind.Alphabetic);
		this.fTreeViewer.setContentProvider(this.fContentProvider);

		// New input shows the root and its children expanded.
		this.fTreeViewer.setAutoExpandLevel(2);
		this.fFilter = new MetaObjectViewerFilter();
		this.fTreeViewer.addFilter(this.fFilter);
		this.fTreeViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						fireSelectionChanged(event);
					}
				});
		// The default comparator sorts nodes by their label text.
		this.fTreeViewer.setComparator(new ViewerComparator());
	}

	/**
	 * Activates the view with its initial state and sets the viewer input.
	 */
	public void activateInitialState() {
		// Both filters are switched off and Alphabetic is set before the input, so the first
		// refresh already uses the final filter settings.
		setEmptyTypesMasked(false);
		setShowingOverridableActionsTypes(false);
		setViewKind(ViewKind.Alphabetic);
		this.fTreeViewer.setInput(this.fTypeManager);
	}

	/**
	 * Selects the default type.
	 */
	public void selectDefaultMetaObject() {
		// The type named "Model" is preferred. Otherwise the first type of the metamodel is used.
		// If there are no types, or no facade for the chosen type, the selection is left
		// unchanged.
		final MetamodelScriptsManager mmm = this.fTypeManager;
		EClass rootMetaObject = null;
		try {
			rootMetaObject = mmm.getMetamodelDefinition().getMetaObject(
					"Model"); //$NON-NLS-1$
		} catch (NoSuchMetaObjectException e) {
			// On prend la première métaclasse
			final List<EClass> allMeta = mmm.getMetamodelDefinition()
					.getAllMetaObjects();
			if (!allMeta.isEmpty()) {
				rootMetaObject = allMeta.get(0);
			}
		}
		if (rootMetaObject != null) {
			final MetaObjectFacade mof = mmm
					.getMetaObjectFacade(rootMetaObject);
			if (mof != null) {
				setSelectedMeta(mof);
			}
		}
	}

	/**
	 * Capture the UIPreferences (expanded metaobjects, ...)
	 * 
	 * @return these UIPreferences
	 */
	public UIPreferences createUIPreferences() {
		return new UIPreferences(this);
	}

	/**
	 * Restores the UIPreferences passed in argument
	 * 
	 * @param preferences
	 *            the UIPreferences to restore
	 */
	public void restoreUIPreferences(UIPreferences preferences) {
		preferences.restore(this);
	}

	/**
	 * Adds the specified listener to the list of selection changed listeners that will be notified when the selected type changes.
	 * 
	 * @param listener
	 *            a view selection changed listener or null to do nothing.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener != null) {
			this.fSelectionChangedListeners.add(listener);
		}
	}

	/**
	 * Removes the specified listener from the list of selection changed listeners that will be notified when the selected type changes.
	 * 
	 * @param listener
	 *            a view selection changed listener or null to do nothing.
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		if (listener != null) {
			this.fSelectionChangedListeners.remove(listener);
		}
	}

	private void fireSelectionChanged(SelectionChangedEvent event) {
		// While locked, events are dropped, not queued; listeners do not see them later.
		if (!isLocked()) {
			for (final ISelectionChangedListener listener : this.fSelectionChangedListeners) {
				listener.selectionChanged(event);
			}
		}
	}

	protected void actionBrowseMetaModel() {
		final IMetamodelBrowser opener = getBrowser();

		if (opener == null) {
			MessageDialog.openInformation(getShell(),
					Messages.MetaObjectsView_BrowseMetamodel,
					Messages.MetaObjectsView_UnavailableMetamodelBrowser);
		} else {
			try {
				// The browser opens the EClass wrapped by the selected facade.
				final MetaObjectFacade selectedMeta = getSelectedMeta();
				if (selectedMeta != null) {
					opener.open(selectedMeta.getMetaObject());
				}
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Obtains and returns the current Studio metamodel browser.
	 * 
	 * @return the Studio metamodel browser or <code>null</code> if a metamodel browser is not available.
	 */
	@SuppressWarnings("unchecked")
	private IMetamodelBrowser getBrowser() {
		// Only a found browser is cached. A failed lookup is logged and retried on the next call.
		if (this.fBrowser == null) {
			final OsgiBundleServiceProvider<IMetamodelBrowser> browserProvider = new OsgiBundleServiceProvider<IMetamodelBrowser>(
					"com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
					IMetamodelBrowser.class);
			try {
				this.fBrowser = browserProvider.getService();
			} catch (CoreException ex) {
				MiaStudioLogger.logWarning(
						ex, GenerationUiJfacePlugin.getDefault());
			}
		}

		return this.fBrowser;
	}

	/**
	 * Always returns true; the view kind is set whether or not it changed.
	 */
	protected boolean actionSetViewKind(final ViewKind kind) {
		setViewKind(kind);
		return true;
	}

	public List<Package> getSelectedPackages() {
		// Never returns null. A null passed to setSelectedPackages is replaced by a new empty list
		// on the next read.
		if (fSelectedPackages == null) {
			fSelectedPackages = new ArrayList<>();
		}
		return fSelectedPackages;
	}

	/**
	 * Changing packages triggers a full rebuild, which also refreshes filter, labels and the drop
	 * target.
	 */
	public void setSelectedPackages(List<Package> packages) {
		fSelectedPackages = packages;

		rebuildView();
	}

	private void basicSetViewKind(ViewKind newViewKind) {
		fViewKind = newViewKind;
	}

	private final Menu createPopupMenu(final TreeViewer viewer) {
		final MenuManager menuManager = new MenuManager();
		final Menu metaPopupMenu = menuManager.createContextMenu(viewer
				.getTree());
		viewer.getControl().setMenu(metaPopupMenu);
		// The menu is rebuilt each time it opens, so its check marks reflect the current state.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				populateContextMenu(manager);
				manager.update();
			}
		});

		return metaPopupMenu;
	}

	private void populateContextMenu(IMenuManager menuManager) {
		final IAction browseMenuItem = new Action(
				Messages.MetaObjectsView_BrowseMetamodel) {
			@Override
			public void run() {
				actionBrowseMetaModel();
			}
		};
		menuManager.add(browseMenuItem);

		menuManager.add(new Separator());
		createViewMenu(menuManager);
	}

	private void createViewMenu(IMenuManager menuManager) {
		final MenuManager viewMenu = new MenuManager(
				Messages.MetaObjectsView_View);
		menuManager.add(viewMenu);

		final IAction alphabeticView = new Action(
				Messages.MetaObjectsView_Alphabetic, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				actionSetViewKind(ViewKind.Alphabetic);
			}
		};
		// Menu check marks for view kinds are copied from the tool bar buttons, not from
		// fViewKind.
		alphabeticView.setChecked(this.fAlphabeticViewKindButton.getSelection());
		viewMenu.add(alphabeticView);

		final IAction inheritanceView = new Action(
				Messages.MetaObjectsView_Inheritance, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				actionSetViewKind(ViewKind.Inheritance);
			}
		};
		inheritanceView.setChecked(this.fInheritanceViewKindButton
				.getSelection());
		viewMenu.add(inheritanceView);

		final IAction packagesView = new Action(
				Messages.MetaObjectsView_Packages, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				actionSetViewKind(ViewKind.Packages);
			}
		};
		packagesView.setChecked(this.fPackagesViewKindButton.getSelection());
		viewMenu.add(packagesView);

		viewMenu.add(new Separator());

		final IAction maskItem = new Action(
				Messages.MetaObjectsView_MaskEmptyTypes,
				IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				setEmptyTypesMasked(!isEmptyTypesMasked());
			}
		};
		maskItem.setChecked(isEmptyTypesMasked());
		viewMenu.add(maskItem);

		final IAction showItem = new Action(
				Messages.MetaObjectsView_ShowOverridableTypes,
				IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				setShowingOverridableActionsTypes(!isShowingOverridableActionsTypes());
			}
		};
		showItem.setChecked(isShowingOverridableActionsTypes());
		viewMenu.add(showItem);
	}

	/**
	 * Returns the currently selected meta object in the view, or <code>null</code>.
	 * 
	 * @return the currently selected meta object in the view.
	 */
	public MetaObjectFacade getSelectedMeta() {
		MetaObjectFacade result = null;
		// Before a view kind is set, the view reports no selection, even if the tree has one.
		if (getViewKind() != null) {
			final IStructuredSelection selection = (IStructuredSelection) this.fTreeViewer
					.getSelection();
			final List<?> list = selection.toList();
			if (!list.isEmpty()) {
				// The tree is created with SWT.SINGLE, so the selection holds at most one element;
				// taking the last one also covers a multi-element selection.
				final Object lastElement = list.get(list.size() - 1);
				if (lastElement instanceof MetaObjectFacade) {
					result = (MetaObjectFacade) lastElement;
				}
			}
		}

		return result;
	}

	/**
	 * Obtains the current view kind i.e. the node classifying method used by this view class.
	 * 
	 * @return a views' view kind.
	 */
	public ViewKind getViewKind() {
		return this.fViewKind;
	}

	/**
	 * Populates the view buttons respecting the current view state.
	 * 
	 * @param toolBar
	 *            the view toolbar.
	 */
	public void populateToolBar(ToolBar toolBar) {
		// Obtains and initializes the view buttons
		getBrowseMetamodelButton(toolBar);
		getAlphabeticViewKindButton(toolBar);
		getInheritanceViewKindButton(toolBar);
		getPackagesViewKindButton(toolBar);
		getMaskEmptyTypesButton(toolBar);
		getShowOverridableActionsTypesButton(toolBar);
	}

	/**
	 * Sets the meta object current selection. If the current view kind is set to <code>null</code>, the selection is not changed.
	 * 
	 * @param meta
	 *            the selected type or <code>null</code> to remove the selection.
	 */
	public void setSelectedMeta(MetaObjectFacade meta) {
		// With no view kind yet, the call does nothing, including for null.
		if (getViewKind() != null) {
			ISelection newSelection;
			if (meta == null) {
				newSelection = new StructuredSelection();
			} else {
				newSelection = new StructuredSelection(meta);
			}
			// Parents are expanded before setSelection so the reveal flag can scroll to an item
			// that was inside a collapsed branch.
			insureParentIsExpanded(meta);
			this.fTreeViewer.setSelection(newSelection, true);
		}
	}

	private void insureParentIsExpanded(MetaObjectFacade meta) {
		if (meta == null) {
			return;
		}

		// In package mode, two levels are opened wholesale. In inheritance mode, only the ancestor
		// chain of the type is opened. Alphabetic mode needs no expansion.
		if (ViewKind.Packages.equals(getViewKind())) {
			this.fTreeViewer.expandToLevel(2);
		} else if (ViewKind.Inheritance.equals(getViewKind())) {
			final List<Object> pathObjects = new ArrayList<Object>();
			Object parent = this.fContentProvider.getParent(meta);
			while (parent != null) {
				// Ancestors are inserted at the front, so the list runs from root to direct
				// parent. Each node is then expanded after its parent, when its tree item exists.
				pathObjects.add(0, parent);
				parent = this.fContentProvider.getParent(parent);
			}

			for (final Object obj : pathObjects) {
				getViewer().setExpandedState(obj, true);
			}
		}
	}

	/**
	 * Sets the view kind used to classify the nodes of this view.
	 * 
	 * @param viewKind
	 *            the new view kind to set or <code>null</code> to keep the last view kind used.
	 */
	public void setViewKind(ViewKind viewKind) {
		// A null argument keeps the current kind; with no current kind it falls back to
		// Alphabetic. Nothing is rebuilt when the kind does not change.
		ViewKind oldKind = getViewKind();
		ViewKind newKind = viewKind;
		if (newKind == null) {
			newKind = oldKind;
		}
		if (newKind == null) {
			newKind = ViewKind.Alphabetic;
		}

		if (!newKind.equals(oldKind)) {
			basicSetViewKind(newKind);
			rebuildView();
			// Exactly one of the three view-kind buttons ends up checked, matching the new kind.
			this.fPackagesViewKindButton.setSelection(ViewKind.Packages
					.equals(newKind));
			this.fInheritanceViewKindButton.setSelection(ViewKind.Inheritance
					.equals(newKind));
			this.fAlphabeticViewKindButton.setSelection(ViewKind.Alphabetic
					.equals(newKind));
		}
	}

	private ToolItem getBrowseMetamodelButton(final ToolBar toolBar) {
		if (this.fBrowseMetamodelButton == null) {
			this.fBrowseMetamodelButton = new ToolItem(toolBar, SWT.PUSH);
			this.fBrowseMetamodelButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							actionBrowseMetaModel();
						}
					});

			this.fBrowseMetamodelButton
					.setToolTipText(Messages.MetaObjectsView_BrowseMetamodel);
			this.fBrowseMetamodelButton.setImage(ImageUtils.getImage(
					"com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					"icons/full/eview16/browse_metamodel.gif")); //$NON-NLS-1$
		}

		return this.fBrowseMetamodelButton;
	}

	private ToolItem getAlphabeticViewKindButton(final ToolBar toolBar) {
		if (this.fAlphabeticViewKindButton == null) {
			this.fAlphabeticViewKindButton = new ToolItem(toolBar,
					SWT.CHECK);
			this.fAlphabeticViewKindButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							actionSetViewKind(ViewKind.Alphabetic);
						}
					});
			this.fAlphabeticViewKindButton
					.setImage(ImageUtils.getImage("com.mia.studio.generation.ui.jface", //$NON-NLS-1$
							"icons/full/eview16/alphabetic.gif")); //$NON-NLS-1$
			this.fAlphabeticViewKindButton
					.setToolTipText(Messages.MetaObjectsView_ViewAlphabetic);
		}
		return this.fAlphabeticViewKindButton;
	}

	private ToolItem getInheritanceViewKindButton(final ToolBar toolBar) {
		if (this.fInheritanceViewKindButton == null) {
			this.fInheritanceViewKindButton = new ToolItem(toolBar,
					SWT.CHECK);
			this.fInheritanceViewKindButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							actionSetViewKind(ViewKind.Inheritance);
						}
					});
			this.fInheritanceViewKindButton
					.setImage(ImageUtils.getImage("com.mia.studio.generation.ui.jface", //$NON-NLS-1$
							"icons/full/eview16/hierarchy.gif")); //$NON-NLS-1$
		}
		return this.fInheritanceViewKindButton;
	}

	private ToolItem getPackagesViewKindButton(final ToolBar toolBar) {
		if (this.fPackagesViewKindButton == null) {
			this.fPackagesViewKindButton = new ToolItem(toolBar, SWT.CHECK);
			this.fPackagesViewKindButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							actionSetViewKind(ViewKind.Packages);
						}
					});
			this.fPackagesViewKindButton.setImage(ImageUtils.getImage(
					"com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					"icons/full/eview16/packages.gif")); //$NON-NLS-1$
			this.fPackagesViewKindButton
					.setToolTipText(Messages.MetaObjectsView_ViewPackages);
		}

		return this.fPackagesViewKindButton;
	}

	private ToolItem getMaskEmptyTypesButton(final ToolBar toolBar) {
		if (this.fMaskEmptyTypesButton == null) {
			this.fMaskEmptyTypesButton = new ToolItem(toolBar, SWT.CHECK);
			this.fMaskEmptyTypesButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							setEmptyTypesMasked(!isEmptyTypesMasked());
						}
					});
			this.fMaskEmptyTypesButton
					.setToolTipText(Messages.MetaObjectsView_MaskEmptyTypes);
			this.fMaskEmptyTypesButton.setImage(ImageUtils.getImage(
					"com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					"icons/full/eview16/mask_empty_types.gif")); //$NON-NLS-1$
		}
		return this.fMaskEmptyTypesButton;
	}

	private ToolItem getShowOverridableActionsTypesButton(final ToolBar toolBar) {
		if (this.fShowOverridableActionsTypesButton == null) {
			this.fShowOverridableActionsTypesButton = new ToolItem(
					toolBar, SWT.CHECK);
			this.fShowOverridableActionsTypesButton.addListener(SWT.Selection,
					new Listener() {
						public void handleEvent(Event event) {
							setShowingOverridableActionsTypes(!isShowingOverridableActionsTypes());
						}
					});
			this.fShowOverridableActionsTypesButton
					.setImage(ImageUtils.getTypeSuperImage());
			this.fShowOverridableActionsTypesButton
					.setToolTipText(Messages.MetaObjectsView_ShowOverridableTypes);
		}
		return this.fShowOverridableActionsTypesButton;
	}

	/**
	 * Enables or disables the masking of empty types i.e. types with no actions or no empty inheritance types.
	 * 
	 * @param isEmptyTypesMasked
	 *            <code>true</code> to mask empty types.
	 */
	public void setEmptyTypesMasked(final boolean isEmptyTypesMasked) {
		// The tool bar button is always synced, but the tree is rebuilt only when the value
		// actually changes.
		boolean oldSelection = this.fMaskEmptyTypes;
		this.fMaskEmptyTypesButton = this.fMaskEmptyTypesButton;
		this.fMaskEmptyTypes = isEmptyTypesMasked;
		this.fMaskEmptyTypesButton.setSelection(isEmptyTypesMasked);

		if (oldSelection != isEmptyTypesMasked)
			rebuildView();
	}

	/**
	 * Indicates whether empty types i.e. types without actions or without empty inheritance types are masked and not displayed in the view.
	 * 
	 * @return <code>true</code> if this view currently masks empty types, false else.
	 */
	private boolean isEmptyTypesMasked() {
		return this.fMaskEmptyTypes;
	}

	private void setShowingOverridableActionsTypes(
			boolean isShowingOverridableActionsTypes) {
		// The same rule applies here: the button is always synced, and the tree is rebuilt only on
		// an actual change.
		boolean oldSelection = this.fShowOverridableActions;
		this.fShowOverridableActions = isShowingOverridableActionsTypes;
		this.fShowOverridableActionsTypesButton = this.fShowOverridableActionsTypesButton;
		this.fShowOverridableActions = isShowingOverridableActionsTypes;
		this.fShowOverridableActionsTypesButton
				.setSelection(isShowingOverridableActionsTypes);

		if (oldSelection != isShowingOverridableActionsTypes)
			rebuildView();
	}

	/**
	 * Indicates whether types that can be overridden by a user created type and that have not been overridden (no user created type is defined
	 * with its name) are shown.
	 * 
	 * @return <code>true</code> if overridable actions types are shown, <code>false</code> else.
	 */
	private boolean isShowingOverridableActionsTypes() {
		return this.fShowOverridableActions;
	}

	/**
	 * Expansion and selection are captured before the filter and content provider change, and
	 * reapplied after the refresh. Types that still exist therefore stay open and selected across
	 * a mode or filter switch.
	 */
	private void rebuildView() {
		UIPreferences preferences = createUIPreferences();

		// Drag and drop is reinstalled on each rebuild so drops target the current first selected
		// package.
		installDNDSupport();

		ViewKind vKind = getViewKind();
		if (vKind != null) {
			this.fFilter.setViewKind(vKind);
			this.fContentProvider.setViewKind(vKind);
			this.fFilter.setMaskEmptyTypes(isEmptyTypesMasked());
			this.fFilter
					.setShowOverridableActionsMetaObjects(isShowingOverridableActionsTypes());
			this.fFilter.setPackages(getSelectedPackages());
			((MetaObjectLabelProvider) this.fTreeViewer.getLabelProvider())
					.setPackages(getSelectedPackages());
			// Controle l'ensemble de la vue
			this.fTreeViewer.refresh(true);
		}

		// Restoring runs even when no view kind is set. Selection is then left unchanged, because
		// setSelectedMeta ignores it.
		restoreUIPreferences(preferences);
	}

	public TreeViewer getViewer() {
		return this.fTreeViewer;
	}

	/**
	 * Bloqueur pour les notifications émises par le viewer de l'arbre.
	 * 
	 * @return the locked.
	 */
	public boolean isLocked() {
		return this.fLocked;
	}

	/**
	 * Sets the blocker on this view, see {@link #isLocked()}.
	 * 
	 * @param locked
	 */
	public void setLocked(boolean locked) {
		this.fLocked = locked;
	}

	/**
	 * Updates the viewer data using a new script manager.
	 * 
	 * @param scriptManager
	 *            the new script manager.
	 */
	public void updateWith(MetamodelScriptsManager scriptManager) {
		this.fTypeManager = scriptManager;
		// Setting new input refreshes the tree against the new manager; filters and view kind are
		// kept.
		if (getViewer() != null) {
			getViewer().setInput(this.fTypeManager);
		}
	}

	protected final void installDNDSupport() {
		// Drag and drop is installed only when at least one package is selected. Dropped elements
		// go to the first package in the list.
		if (!getSelectedPackages().isEmpty()) {
			PackageElementDNDSupport.install(
					getViewer().getControl(),
					new PackageElementDNDSupport.DefaultDropHandler(
							getSelectedPackages().get(0)), null);
		}
	}

	@Override
	public void loadViewProperties() {
		// With no stored kind, Alphabetic is used. A stored name that is not a constant makes
		// valueOf throw IllegalArgumentException.
		String viewKind = getViewProperty(PROP_VIEW_KIND,
				ViewKind.Alphabetic.name());
		setViewKind(ViewKind.valueOf(viewKind));

		String maskEmptyTypes = getViewProperty(PROP_MASK_EMPTY_TYPES, null);
		// The boolean flags are applied only when stored. Boolean.valueOf yields false for any
		// text other than "true", ignoring case.
		if (maskEmptyTypes != null) {
			setEmptyTypesMasked(Boolean.valueOf(maskEmptyTypes));
		}

		String showOverridableActions = getViewProperty(
				PROP_SHOW_OVERRIDABLE_ACTIONS, null);
		if (showOverridableActions != null) {
			setShowingOverridableActionsTypes(Boolean
					.valueOf(showOverridableActions));
		}
	}

	@Override
	public void saveViewProperties() {
		// ViewKind does not override toString, so this writes the constant name that
		// loadViewProperties reads back with valueOf.
		setViewProperty(PROP_VIEW_KIND, getViewKind().toString());
		setViewProperty(PROP_MASK_EMPTY_TYPES,
				String.valueOf(isEmptyTypesMasked()));
		setViewProperty(PROP_SHOW_OVERRIDABLE_ACTIONS,
				String.valueOf(isShowingOverridableActionsTypes()));
	}

}
