/*
 * Builds a three-pane editor page (types, categories, elements) in a horizontal sash and links the
 * panes so a choice in one narrows the next: picking a meta-object refills the categories, picking
 * categories refills the elements, and picking an element is rebroadcast to this part's own
 * selection listeners. The inner SelectionManager routes viewer events and mutes itself while it
 * refills panes. PackageProperyListener watches the edited package, its resolve manager and the
 * current meta-object's categories, and refreshes the panes on the display thread. init runs
 * before createPartControl, and afterControlCreation applies the input's starting element,
 * meta-object or categories once the panes exist.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.script.IScriptReferences;
import com.mia.studio.generation.ui.jface.internal.view.script.ScriptsView;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;
import com.mia.studio.generation.ui.jface.internal.widgets.CategoriesView;
import com.mia.studio.generation.ui.jface.internal.widgets.MetaObjectsView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Template;

public class PackageNavigatorEditorPart extends AbstractPackageInnerEditor implements
		ISelectionProvider {

	public static final String EDITOR_ID = "com.mia.studio.generation.ui.jface.editors.packageNavigator";

	public static final String PROP_SELECTED_ELEMENT = "selectedPackageElement";

	private ActionsView fActionsView;

	private MetaObjectsView fTypesView;

	private CategoriesView fCategoriesView;

	/**
	 * Created lazily by getSelectionManager while the panes are built; revealPackageElement uses
	 * the field directly, so it expects createPartControl to have run.
	 */
	private SelectionManager fSelMan;

	/**
	 * Iteration over a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
	 * listeners during a broadcast without a ConcurrentModificationException.
	 */
	private final List<ISelectionChangedListener> fSelectionListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

	private final PackageProperyListener fPropertyListener = new PackageProperyListener();

	/**
	 * Installed as the site's selection provider; its delegate is switched to whichever pane
	 * viewer last got focus or the mouse, so the workbench sees that pane's selection rather than
	 * this part's getSelection.
	 */
	private final SelectionProviderWrapper fSelectionProviderWrapper = new SelectionProviderWrapper();

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The inherited initialisation runs first; the listener below is attached to the package
		// taken from getEditorInput().
		super.init(site, input);

		try {
			// Only the package is watched here; listeners on a meta-object's categories are added
			// later by typesSelectionChanged. An IllegalStateException is logged as a warning so
			// the editor still opens.
			fPropertyListener.install(getEditorInput().getPackage());
		} catch (IllegalStateException ex) {
			MiaStudioLogger.logWarning(ex.getMessage(),
					GenerationUiJfacePlugin.getDefault());
		}

		// basicUpdateActionBars sets the same wrapper again, so it stays the provider after action
		// bar updates.
		site.setSelectionProvider(fSelectionProviderWrapper);
	}

	public void createPartControl(Composite parent) {
		// Without a master editor no panes are built and no control is set, because the toolkit,
		// activation hooks and undo context all come from it.
		if (getMasterEditor() != null) {

			final SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
			sashForm.setSashWidth(5);
			getMasterEditor().getToolkit().adapt(sashForm, true, true);

			// Creation order fixes the left-to-right pane order that the weights below refer to;
			// the first call also creates the shared SelectionManager.
			createTypesView(sashForm);
			createCategoriesView(sashForm);
			createElementsView(sashForm);

			PackageEditor.hookActivationStrategy(PackageNavigatorEditorPart.this, getTypesView().getViewer().getControl());
			PackageEditor.hookActivationStrategy(PackageNavigatorEditorPart.this, getCategoriesView().getViewer().getControl());
			PackageEditor.hookActivationStrategy(PackageNavigatorEditorPart.this, getActionsView().getViewer().getControl());

			// Weights are relative: 30 + 25 + 45 = 100, so types get 30% of the width, categories
			// 25% and elements 45%.
			sashForm.setWeights(new int[] { 30, 25, 45 });

			initializeActionBars(getEditorSite());

			setControl(sashForm);
		}
	}

	/**
	 * Create types view
	 */
	protected void createTypesView(Composite parent) {
		// With a toolkit the pane sits in a titled Section whose title bar holds the view's
		// toolbar; without one the view goes straight into the sash and the toolbar, artifact,
		// initial state and stored properties are not applied.
		final IPackageEditorInput editorInput = getEditorInput();

		Composite container = parent;
		if (getToolkit() != null) {
			final Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
			section.setText(Messages.MetaObjectsView_Types);
			container = section;
		}

		fTypesView = new MetaObjectsView(container, SWT.NULL,
				getScriptsManager(), getToolkit());

		if (getToolkit() != null) {
			Section section = (Section) container;
			ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.NO_FOCUS);
			fTypesView.populateToolBar(toolBar);
			section.setTextClient(toolBar);

			section.setClient(fTypesView);

			fTypesView.setArtifact(getEditorInput().getArtefact());
			fTypesView.activateInitialState();
			fTypesView.loadViewProperties();
		}

		// Runs with or without a toolkit and limits the types pane to the one package this editor
		// shows.
		fTypesView.setSelectedPackages(Arrays.asList(editorInput.getPackage()));

		// All three panes register the same SelectionManager, which tells them apart by the event
		// source.
		fTypesView.addSelectionChangedListener(getSelectionManager());
		installSelectionProviderSwitchStrategy(fTypesView.getViewer());
	}

	/**
	 * Create categories view
	 */
	protected void createCategoriesView(Composite parent) {
		// Unlike the other panes, the categories toolbar is left empty and no view properties are
		// loaded here or saved in dispose.
		Composite container = parent;
		if (getToolkit() != null) {
			final Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
			section.setText("Categories");
			container = section;
		}

		fCategoriesView = new CategoriesView(container, SWT.NONE,
				getToolkit());

		if (getToolkit() != null) {
			Section section = (Section) container;
			section.setClient(fCategoriesView);

			ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.NO_FOCUS);
			section.setTextClient(toolBar);
		}

		fCategoriesView.addSelectionChangedListener(getSelectionManager());

		fCategoriesView.setReadOnly(getEditorInput().isReadOnly());
		installSelectionProviderSwitchStrategy(fCategoriesView.getViewer());
	}

	/**
	 * Create elements view
	 */
	protected void createElementsView(Composite parent) {
		// The elements pane is an anonymous ActionsView subclass whose navigation and reference
		// commands are resolved through this part and its master editor.
		Composite container = parent;
		if (getToolkit() != null) {
			final Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
			section.setText(Messages.ActionsView_Elements);
			container = section;
		}

		fActionsView = new ActionsView(container, SWT.NONE, false,
				getScriptor(), getToolkit()) {

			@Override
			protected void basicActionGoToScript(MOFAction action) {
				// An action of the package shown here is revealed in place without forcing a
				// reopen; an action of another package, or with no package, opens a package editor
				// for it instead.
				if (action != null) {
					scriptor.generic.kernel.Package actionPkg = action.getPackage();
					if (actionPkg != null
							&& actionPkg.equals(
									getEditorInput().getPackage())) {
						revealPackageElement(action, false);
					} else {
						IEditorUtils.INSTANCE.openPackageEditorFor(action);
					}
				}
			}

			@Override
			protected void actionDeclarationOfThisScript() {
				// Each reference command asks the master editor for references of one RefType and
				// shows them in the references view of the active workbench page.
				ScriptsView.showReferencesView(getSite()
								.getWorkbenchWindow().getActivePage(),
						getMasterEditor().computeScriptReferences(
								this.getSelectedAction(),
								IScriptReferences.RefType.DeclarationOfThis));
			}

			@Override
			protected void actionDeclarationOfCalledScripts() {
				ScriptsView.showReferencesView(getSite()
								.getWorkbenchWindow().getActivePage(),
								getMasterEditor().computeScriptReferences(
										this.getSelectedAction(),
										IScriptReferences.RefType.DeclarationOfCalled));
			}

			@Override
			protected void actionReferenceToThisScript() {
				// Unlike its three siblings, this command passes the selected package element
				// rather than the selected action.
				ScriptsView.showReferencesView(getSite()
						.getWorkbenchWindow().getActivePage(),
						getMasterEditor().computeScriptReferences(this.getSelectedPackageElement(),
						IScriptReferences.RefType.ReferenceToThis));
			}

			@Override
			protected void actionReferenceToCalledScripts() {
				ScriptsView.showReferencesView(getSite()
						.getWorkbenchWindow().getActivePage(),
						getMasterEditor().computeScriptReferences(this.getSelectedAction(),
								IScriptReferences.RefType.ReferenceToCalled));
			}
		};

		if (getToolkit() != null) {
			Section section = (Section) container;
			section.setClient(fActionsView);

			ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.NO_FOCUS);
			fActionsView.populateToolBar(toolBar);
			section.setTextClient(toolBar);

			// Default input is only set in the toolkit case, while the artifact and view
			// properties below are applied in both cases.
			fActionsView.setDefaultInput();
		}

		fActionsView.addSelectionChangedListener(getSelectionManager());
		fActionsView.setReadOnly(getEditorInput().isReadOnly());
		installSelectionProviderSwitchStrategy(fActionsView.getViewer());

		fActionsView.setArtifact(getEditorInput().getArtefact());
		fActionsView.loadViewProperties();
	}

	public void revealPackageElement(PackageElement packageElement,
			boolean forceReopen) {
		// Elements of other packages are ignored; the package check is by identity, whereas
		// basicActionGoToScript compares with equals.
		if (packageElement == null
				|| packageElement.getPackage() != getEditorInput()
						.getPackage())
			return;

		// With default selection off, any cascade through the SelectionManager while types and
		// categories are set skips its default picks; it is turned back on before the elements
		// pane is filled and selected.
		fSelMan.setDefaultSelection(false);

		MetaObjectFacade metaObject = packageElement.getMetaObjectFacade();
		List<scriptor.generic.kernel.Package> packages = Collections.singletonList(packageElement.getPackage());
		List<Category> categories = Collections.singletonList(packageElement.getCategory());

		if (getTypesView() != null) {
			getTypesView().setSelectedMeta(metaObject);
		}

		if (getCategoriesView() != null) {
			getCategoriesView().updateWith(packages, metaObject);
			getCategoriesView().setSelectedElements(categories.iterator());
		}

		fSelMan.setDefaultSelection(true);

		if (getActionsView() != null) {
			getActionsView().updateWith(packages, metaObject, categories);
			getActionsView().setSelectedPackageElements(
					Collections.singletonList(packageElement));
		}

		// forceReopen is handed to the element editor container and applies to its next selection.
		getMasterEditor().getElementEditorContainer().setForceReopenNextSelection(forceReopen);

	}
	
	public ActionsView getActionsView() {
		return fActionsView;
	}

	public MetaObjectsView getTypesView() {
		return fTypesView;
	}

	public CategoriesView getCategoriesView() {
		return fCategoriesView;
	}
	
	/**
	 * Lazy creation lets the first pane built create the manager, and later panes get the same
	 * instance.
	 */
	private SelectionManager getSelectionManager() {
		if (fSelMan == null) {
			fSelMan = new SelectionManager();
		}
		return fSelMan;
	}

	/**
	 * Any failure, checked or not, becomes an IllegalStateException, which surfaces from
	 * createElementsView during pane creation.
	 */
	private Scriptor getScriptor() {
		try {
			return getEditorInput().getScriptor();
		} catch (Exception ex) {
			throw new IllegalStateException("Unable to retrieve scriptor", ex);
		}
	}

	/**
	 * The script manager comes from the package's project; any exception on that path, such as a
	 * NullPointerException for a missing package or project, is rethrown as IllegalStateException.
	 */
	private MetamodelScriptsManager getScriptsManager() {
		try {
			return getEditorInput().getPackage().getProject()
					.getMMScriptsContainer();
		} catch (Exception ex) {
			throw new IllegalStateException("Unable to retrieve script manager",
					ex);
		}
	}

	@Override
	public Object getAdapter(Class adapterClass) {
		// IPackageEditorInput is answered with the input itself and other types by the inherited
		// lookup; anything still null falls back to the master editor when there is one.
		Object result = null;

		if (IPackageEditorInput.class.equals(adapterClass)) {
			result = getEditorInput();
		} else {
			result = super.getAdapter(adapterClass);
		}

		if (result == null && getMasterEditor() != null)
			result = getMasterEditor().getAdapter(adapterClass);

		return result;
	}

	/**
	 * A null element becomes an empty selection, so listeners learn the selection was cleared; a
	 * non-null one also sets the status line, e.g. package "core" and element text "run" give
	 * "core - run".
	 */
	protected void packageElementSelected(PackageElement packageElement) {
		// selection change on actions view should be broadcasted to
		// the selected-element
		// listeners (views)

		ISelection selection = null;
		if (packageElement == null) {
			selection = new StructuredSelection();
		} else {
			
			selection = new StructuredSelection(packageElement);

			try {
				getEditorSite().getActionBars().getStatusLineManager()
						.setMessage(MessageFormat.format("{0} - {1}", packageElement.getPackage().getName(),
								packageElement.toString()));
			} catch (Exception e) {
				// A status line failure is only logged at debug level, so the broadcast below
				// still happens.
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
			}
		}

		// The event's source is this part, not the viewer that changed.
		SelectionChangedEvent evt = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : fSelectionListeners) {
			listener.selectionChanged(evt);
		}
	}

	// ISelectionProvider
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionListeners.add(listener);
	}

	/**
	 * Reads the elements viewer directly, not the wrapper, and never returns null: before the
	 * panes exist it returns an empty selection.
	 */
	public ISelection getSelection() {
		ISelection selection = null;
		if (getActionsView() != null) {
			selection = getActionsView().getViewer().getSelection();
		}
		if (selection == null) {
			selection = new StructuredSelection();
		}
		return selection;
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		fSelectionListeners.remove(listener);
	}

	/**
	 * Only the elements pane can be driven from outside; the types and categories panes are
	 * untouched.
	 */
	public void setSelection(ISelection selection) {
		if (getActionsView() != null) {
			getActionsView().getViewer().setSelection(selection);
		}
	}

	/**
	 * Expects the panes to exist; only the elements pane is refreshed after a save.
	 */
	public void packageSaved() {
		if (!getActionsView().isDisposed()) {
			getActionsView().getViewer().refresh(true);
		}
	}

	/**
	 * Focus, pointer entry and hover all make the viewer the current provider, so merely moving
	 * the mouse over a pane switches the selection the workbench sees.
	 */
	private void installSelectionProviderSwitchStrategy(final Viewer viewer) {
		overrideSaveShortcut(viewer.getControl());

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				DebugUtils
						.debug(GenerationUiJfacePlugin.getDefault(),
								"[{0}] switching selection provider to {1}",
								PackageNavigatorEditorPart.class
										.getSimpleName(), new Object[] { viewer
										.getControl().getParent().getClass()
										.getSimpleName() });
				fSelectionProviderWrapper.setProvider(viewer);
			}
		};
		viewer.getControl().addListener(SWT.FocusIn, listener);
		viewer.getControl().addListener(SWT.MouseEnter, listener);
		viewer.getControl().addListener(SWT.MouseHover, listener);
	}

	@Override
	public void dispose() {

		// Each cleanup step has its own try, so a failure in one does not skip the rest and
		// super.dispose still runs; the cast expects the input to be a PackageEditorInput.
		try {
			((PackageEditorInput) getEditorInput()).saveProperties();
		} catch (CoreException e) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e.getMessage());
		}

		// Only the elements pane is null-checked before the types pane is saved too; both are
		// created together in createPartControl.
		if (getActionsView() != null) {
			getActionsView().saveViewProperties();
			getTypesView().saveViewProperties();
		}

		try {
			// With all three flags true, IOperationHistory.dispose removes the undo and redo
			// operations of the master editor's undo context and flushes the context itself.
			getEditorSite()
					.getWorkbenchWindow()
					.getWorkbench()
					.getOperationSupport()
					.getOperationHistory()
					.dispose(getMasterEditor().getUndoContext(), true, true,
							true);
		} catch (Exception ex) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
		}

		try {
			// Removes the listener from the package and from the current meta-object's categories;
			// a null meta-object is skipped by uninstall.
			fPropertyListener.uninstall(getEditorInput().getPackage());
			fPropertyListener.uninstall(getEditorInput().getMetaObject());
		} catch (Exception ex) {
			DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
		}

		super.dispose();
	}

	public void afterControlCreation() {

		// Priority: an explicit package element wins; otherwise no meta-object means the default
		// type is chosen; otherwise the stored meta-object and any stored categories are selected.
		if (getEditorInput().getPackageElement() != null) {
			this.revealPackageElement(getEditorInput().getPackageElement(),
					false);
		} else if (getEditorInput().getMetaObject() == null) {
			getTypesView().selectDefaultMetaObject();
		} else {
			getTypesView().setSelectedMeta(getEditorInput().getMetaObject());
			if (!getEditorInput().getCategories().isEmpty()) {
				getCategoriesView().setSelectedElements(
						getEditorInput().getCategories().iterator());
			}
		}
	}

	@Override
	public IAction getAction(String actionID) {
		// Falls back to global action handlers registered on the site's action bars when the
		// inherited lookup finds nothing.
		IAction action = super.getAction(actionID);
		if (action == null) {
			action = getEditorSite().getActionBars().getGlobalActionHandler(
					actionID);
		}
		return action;
	}

	@Override
	protected void basicUpdateActionBars(IEditorSite site) {
		super.basicUpdateActionBars(site);
		// Applied after the inherited update, so the wrapper is the site's provider when this
		// returns.
		site.setSelectionProvider(fSelectionProviderWrapper);
	}

	class SelectionManager implements ISelectionChangedListener {

		/**
		 * Turned off while the manager refills a pane itself, so selection events raised by that
		 * refill are not handled as user choices.
		 */
		private boolean fListening = true;

		/**
		 * When false, the cascade keeps its current picks instead of applying default category or
		 * element selections; revealPackageElement toggles it.
		 */
		private boolean fSetDefaultSelection = true;
		
		protected void setDefaultSelection(boolean value) {
			fSetDefaultSelection = value;
		}

		private void setListening(boolean listening) {
			fListening = listening;
		}

		public void selectionChanged(SelectionChangedEvent event) {
			// Dispatch is by viewer identity; the master editor's history is updated after every
			// event handled while listening, even if the source matches no pane.
			if (fListening) {
				Object source = event.getSource();
				if (getTypesView().getViewer() == source) {
					typesSelectionChanged();
				} else if (getCategoriesView().getViewer() == source) {
					categoriesSelectionChanged();
				} else if (getActionsView().getViewer() == source) {
					packageElementSelected(getActionsView().getSelectedPackageElement());
				}

				getMasterEditor().updateHistory();
			}
		}

		private void typesSelectionChanged() {

			MetaObjectFacade meta = getTypesView().getSelectedMeta();
			MetaObjectFacade oldMeta = getEditorInput().getMetaObject();

			// Only a non-null meta-object different from the one stored in the input is handled;
			// clearing or reselecting the same type does nothing.
			if (meta != null && !meta.equals(oldMeta)) {

				// broadcast
				ISelection selection = new StructuredSelection(meta);
				SelectionChangedEvent evt = new SelectionChangedEvent(
						PackageNavigatorEditorPart.this, selection);
				for (ISelectionChangedListener listener : fSelectionListeners) {
					listener.selectionChanged(evt);
				}

				// Category listeners move from the old meta-object to the new one before the input
				// is updated, while oldMeta is still at hand.
				fPropertyListener.uninstall(oldMeta);
				fPropertyListener.install(meta);

				getEditorInput().setMetaObject(meta);

				List<scriptor.generic.kernel.Package> packages = Arrays
						.asList(getEditorInput().getPackage());
				// Selected category names are captured before the refill so setDefaultSelection
				// can restore them by name afterwards.
				List<String> catNames = getCategoriesView()
						.getSelectedCategoryNames();

				// The finally block restores listening even if updateWith throws.
				setListening(false);
				try {
					getCategoriesView().updateWith(packages, meta);
				} finally {
					setListening(true);
				}

				// Runs with listening on, so any selection event it raises reaches
				// categoriesSelectionChanged, which refills the elements pane.
				getCategoriesView().setDefaultSelection(catNames,
						fSetDefaultSelection);

			} else {
				return;
			}
		}

		private void categoriesSelectionChanged() {

			List<Category> categories = getCategoriesView()
					.getSelectedCategories();

			// An empty selection with a meta-object present is replaced by the default categories,
			// applied with listening off so that event is not handled recursively, then read back.
			if (categories.isEmpty()
					&& getEditorInput().getMetaObject() != null) {

				setListening(false);
				getCategoriesView().setDefaultSelection();
				setListening(true);
				categories = getCategoriesView().getSelectedCategories();

			}

			// broadcast
			ISelection selection = new StructuredSelection(categories);
			SelectionChangedEvent evt = new SelectionChangedEvent(
					PackageNavigatorEditorPart.this, selection);
			for (ISelectionChangedListener listener : fSelectionListeners) {
				listener.selectionChanged(evt);
			}

			getEditorInput().setCategories(categories);

			List<scriptor.generic.kernel.Package> packages = Arrays
					.asList(getEditorInput().getPackage());
			MetaObjectFacade meta = getEditorInput().getMetaObject();
			PackageElement pElement = null;
			PackageElement pOldElement = getActionsView()
					.getSelectedPackageElement();

			// Tries to keep the same element across a category change: among the old element's
			// synonyms the first whose meta-object equals the current one wins, e.g. an element
			// seen under types A and B becomes its B synonym when B is selected.
			if (pOldElement != null) {
				Iterator synonyms = pOldElement.getSynonymObjects()
						.iterator();
				PackageElement next = null;
				while (synonyms.hasNext() && pElement == null) {
					next = (PackageElement) synonyms.next();
					if (next.getMetaObjectFacade().equals(meta)) {
						pElement = next;
					}
				}
			}

			setListening(false);
			try {
				getActionsView().updateWith(packages, meta, categories);
			} finally {
				setListening(true);
			}

			// The found element is reselected only if its category is among those now selected;
			// otherwise the pane gets a default selection unless defaults are turned off.
			if (pElement != null && categories.contains(pElement.getCategory())) {

				setPartName(pElement.toString());

				// A Property that is not a Template gets the tree expanded three levels, any other
				// element two, before it is selected.
				int level = 2;
				if (pElement instanceof Property
						&& !(pElement instanceof Template)) {
					level = 3;
				}

				getActionsView().getViewer().expandToLevel(level);
				getActionsView().setSelectedPackageElements(
						Arrays.asList(pElement));
			} else {
				if (fSetDefaultSelection) {
					getActionsView().setDefaultSelection();
				}
			}

		}
	}

	/**
	 * One instance receives events from the package, its resolve manager and the current
	 * meta-object's categories; propertyChange reacts only to two property names.
	 */
	class PackageProperyListener implements PropertyChangeListener {

		public void containedElementsCountChanged() {
			refreshTypesView();
			refreshCategoriesView();
			refreshActionsView();
		}

		public void lastErrorChanged(ResolveException rex) {
			refreshTypesView();
			refreshCategoriesView();
			refreshActionsView();

			getMasterEditor().showResolveException(rex);
		}

		/**
		 * A missing or removed package counts as absent; an exception while reading it is logged
		 * and treated the same way.
		 */
		private boolean checkPackage() {
			scriptor.generic.kernel.Package pkg = null;
			try {
				pkg = getEditorInput().getPackage();
			} catch (Exception ex) {
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
			}
			if (pkg == null || pkg.isRemoved()) {
				return false;
			}
			return true;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (!checkPackage()) {
				return;
			}

			// Events are dropped once the display is disposed; the work is posted with asyncExec
			// so viewer refreshes run on the display thread, not on the thread that fired the
			// event.
			if (!getSite().getWorkbenchWindow().getWorkbench().getDisplay()
					.isDisposed()) {
				if ("containedElementsCount"
						.equals(evt.getPropertyName())) {
					getSite().getWorkbenchWindow().getWorkbench().getDisplay()
							.asyncExec(new Runnable() {
								public void run() {
									containedElementsCountChanged();
								}
							});
				} else if ("lastError".equals(evt
						.getPropertyName())) {
					// The error is read when the event arrives, so the posted runnable shows the
					// error as of that event.
					final ResolveException rex = getEditorInput().getPackage()
							.getLastError();
					getSite().getWorkbenchWindow().getWorkbench().getDisplay()
							.asyncExec(new Runnable() {
								public void run() {
									lastErrorChanged(rex);
								}
							});
				}
			}
		}

		/**
		 * refresh(true) also updates labels of existing items; a disposed pane is skipped.
		 */
		public void refreshTypesView() {
			if (!getTypesView().isDisposed()) {
				getTypesView().getViewer().refresh(true);
			}
		}

		public void refreshActionsView() {
			if (!getActionsView().isDisposed()) {
				getActionsView().getViewer().refresh(true);
			}
		}

		public void refreshCategoriesView() {
			if (!getCategoriesView().isDisposed()) {
				getCategoriesView().getViewer().refresh(true);
			}
		}

		/**
		 * Registers on the package, on the resolve manager for the package key, the four script
		 * kinds and "lastError"; uninstall removes exactly these keys, so the two lists must stay
		 * in step.
		 */
		public void install(scriptor.generic.kernel.Package aPackage) {
			if (aPackage != null) {
				aPackage.addPropertyChangeListener(this);

				ResolveManager manager = aPackage.getResolveManager();
				if (manager != null) {

					manager.addPropertyChangeListener(aPackage, this);

					String[] kinds = new String[] { "Macro",
							"Text Template",
							"File Template",
							"Scenario", };
					for (String kind : kinds) {
						manager.addPropertyChangeListener(kind, this);
					}

					manager.addPropertyChangeListener(
							"lastError", this);
				}
			}
		}

		public void uninstall(scriptor.generic.kernel.Package aPackage) {
			if (aPackage != null) {
				aPackage.removePropertyChangeListener(this);

				ResolveManager resolveManager = aPackage.getResolveManager();
				if (resolveManager != null) {
					String[] kinds = new String[] {
							"Macro",
							"Text Template",
							"File Template",
							"Scenario" };
					for (String kind : kinds) {
						resolveManager.removePropertyChangeListener(kind, this);
					}
					resolveManager.removePropertyChangeListener(aPackage, this);
					resolveManager.removePropertyChangeListener(
							"lastError", this);
				}
			}
		}

		/**
		 * Each category of the meta-object gets this listener; its events still go through
		 * propertyChange, which ignores names other than the two it handles.
		 */
		public void install(MetaObjectFacade metaObject) {
			if (metaObject != null) {
				for (Iterator<Category> it = metaObject.getCategories(); it
						.hasNext();) {
					Category category = it.next();
					category.addPropertyChangeListener(this);
				}
			}
		}

		public void uninstall(MetaObjectFacade metaObject) {
			if (metaObject != null) {
				for (Iterator<Category> it = metaObject.getCategories(); it
						.hasNext();) {
					Category category = it.next();
					category.removePropertyChangeListener(this);
				}
			}
		}
	}

	/**
	 * A null category is rejected; its meta-object is selected first so the categories pane holds
	 * the category before it is selected.
	 */
	public void revealCategory(Category category) {
		if (category == null) {
			throw new IllegalArgumentException("Null argument");
		}

		getTypesView().setSelectedMeta(category.getMetaObject());
		getCategoriesView().setSelectedElements(
				Collections.singletonList(category).iterator());
	}

	public void revealMetaObject(MetaObjectFacade metaObject) {
		// A null meta-object is rejected; selecting it lets the SelectionManager refill the
		// categories if the pane reports the change.
		if (metaObject == null) {
			throw new IllegalArgumentException("Null argument");
		}

		getTypesView().setSelectedMeta(metaObject);
	}

	/**
	 * The body is empty, so this part writes nothing when the editor saves.
	 */
	public void doInnerSave(IProgressMonitor progressMonitor) {
	}

}
