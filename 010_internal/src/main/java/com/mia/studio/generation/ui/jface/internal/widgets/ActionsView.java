package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.viewers.HtmlToolTipSupport;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.internal.fs.util.DefaultActionViewConfig;
import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.handler.PackageElementPropertiesHandler;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.OverrideInOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PackageElementTransferOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionEditingSupport;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionViewerFilter;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionsContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ExtendedActionLabelProvider;
import com.mia.studio.generation.ui.jface.internal.wizard.NewMiaStudioExtendedPackageWizard;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Scenario;

/**
 * A basic view that displays the scripts and scenarios of the current
 * {@link scriptor.generic.kernel.Package package}.
 *
 */
public class ActionsView extends AbstractArtifactView {

  /**
   * Property indicating whether this view shows only scenario. This constant is
   * used to load and store this view property.
   */
  private static final String PROP_SHOW_ONLY_SCENARIO = "showOnlyScenario";

  /**
   * Property indicating whether this view shows inherited elements too. This
   * constant is used to load and store this view property.
   */
  private static final String PROP_SHOW_INHERITED = "showInheritedElemnts";

  /**
   * Property indicating whether this view shows overridable elements too. This
   * constant is used to load and store this view property.
   */
  private static final String PROP_SHOW_OVERRIDABLE = "showOverridableElements";

  /**
   * Stores the user's UI preferences for the filtered view.
   *
   */
  public static class UIPreferences {

    /**
     * Indicates whether the folder 'Scenarios' is expanded or not.
     */
    private final boolean scnExpanded;

    /**
     * Indicates whether the folder 'Text Templates' is expanded or not.
     */
    private final boolean templateExpanded;

    /**
     * Indicates whether the folder 'File Templates' is expanded or not.
     */
    private final boolean ftlExpanded;

    /**
     * Indicates whether the folder 'Macros' is expanded or not.
     */
    private final boolean macrosExpanded;

    /**
     * Indicates whether the folder 'Services' is expanded or not.
     */
    private final boolean servicesExpanded;

    /**
     * The signatures of the selected scenarios or scripts.
     */
    private List<ManageableAction.Signature> actionSignatures;

    /**
     * Create a new persisted preferences set.
     *
     *
     * @param view
     *          the filtered view
     */
    UIPreferences(final ActionsView view) {
      // The folder nodes are identified by their label strings; these must match the folder
      // objects the content provider returns or the expanded state reads false.
      final TreeViewer viewer = view.getViewer();

      // Save expanded state
      scnExpanded = viewer.getExpandedState("Scenarios");
      templateExpanded = viewer.getExpandedState("Text Templates");
      ftlExpanded = viewer.getExpandedState("File Templates");
      macrosExpanded = viewer.getExpandedState("Macros");
      servicesExpanded = viewer.getExpandedState("Services");

      // Save selection state
      for (final MOFAction action : view.getSelectedActions()) {
        // Signatures are stored instead of action objects so the selection can be matched again
        // after the tree content is rebuilt.
        getActionSignatures().add(action.getSignature());
      }
    }

    /**
     * Return the list of signatures being saved by these preferences.
     *
     *
     * @return the list of signatures
     */
    private List<ManageableAction.Signature> getActionSignatures() {
      // Created lazily, so restoring with nothing selected yields an empty list and an empty
      // selection.
      if (actionSignatures == null) {
        actionSignatures = new ArrayList<>();
      }
      return actionSignatures;
    }

    /**
     * Restore the filtered view using this pre-stored preferences set.
     *
     *
     * @param view
     *          the view to restore
     */
    public void restore(final ActionsView view) {

      // Restore expanded states
      view.getViewer().setExpandedState("Scenarios", scnExpanded);
      view.getViewer().setExpandedState("Text Templates", templateExpanded);
      view.getViewer().setExpandedState("File Templates", ftlExpanded);
      view.getViewer().setExpandedState("Macros", macrosExpanded);
      view.getViewer().setExpandedState("Services", servicesExpanded);

      // Restore selection
      view.setSelectedActionSignatures(getActionSignatures());
    }

  }

  /**
   * The tree viewer (view of the model)
   */
  private TreeViewer fViewer;

  /**
   * Configuration of this view. Using this configuration instance to initialize
   * all providers and specific instance common to those providers (such as
   * label decorators).
   */
  private final DefaultActionViewConfig fConfig;

  /**
   * Filter applied on Viewer.
   */
  private ActionViewerFilter fActionFilter;

  /**
   * The scriptor object to work on
   */
  private final Scriptor fScriptor;

  /**
   * The manager in charge of handling the view menu.
   */
  private IMenuManager fMenuManager;

  /**
   * The listeners to this view.
   */
  private final List<PropertyChangeListener> fListeners;

  /**
   * Configure and drive tool bar actions.
   */
  private final ActionsViewToolBarSupport fToolBarSupport;

  /**
   * Configure and drive menu actions.
   */
  private final ActionsViewMenuSupport fMenuSupport;

  /**
   * Create a new view with the given parent and configuration.
   *
   * @param parent
   *          the parent of this view
   * @param style
   *          the style to apply to this view
   * @param generationUnit
   *          <code>true</code> is this view is in generation unit,
   *          <code>false</code> otherwise
   * @param scriptor
   *          the scriptor object to use to get extra information
   */
  public ActionsView(final Composite parent, final int style, final boolean generationUnit,
      final Scriptor scriptor) {
    this(parent, style, generationUnit, scriptor, null);
  }

  /**
   * Create a new view with the given parent and configuration.
   *
   * @param parent
   *          the parent of this view
   * @param style
   *          the style to apply to this view
   * @param generationUnit
   *          <code>true</code> is this view is in generation unit,
   *          <code>false</code> otherwise
   * @param scriptor
   *          the scriptor object to use to get extra information
   * @param toolkit
   *          the toolkit used to decorate the view
   */
  public ActionsView(final Composite parent, final int style, final boolean generationUnit,
      final Scriptor scriptor, final FormToolkit toolkit) {
    super(parent, style);
    fScriptor = scriptor;

    // Copy-on-write lets listeners be iterated while others are added or removed without a
    // ConcurrentModificationException.
    fListeners = new CopyOnWriteArrayList<>();
    fToolBarSupport = new ActionsViewToolBarSupport(this);
    fMenuSupport = new ActionsViewMenuSupport(this);

    fConfig = new DefaultActionViewConfig();
    fConfig.setEditable(true);
    fConfig.setInGenerationUnit(generationUnit);
    // The config stores the inverse of the scriptor property: showing non-generation steps means
    // not showing only generation steps.
    fConfig.setShowOnlyGenerationSteps(!getScriptor().getProperties().getShowNonGenerationSteps());
    fConfig.setShowInheritedActions(getScriptor().getProperties().getShowInheritedActions());
    fConfig.setShowOverridableActions(getScriptor().getProperties().getShowOverridableActions());
    // Private scripts are always visible in this view.
    fConfig.setCanSeePrivateScripts(true);

    // Must run after fConfig is filled in, because the filter, content, label and editing
    // providers created during initialization are all built from it.
    initialize(toolkit);
  }

  /**
   * Initialize this view
   *
   * @param toolkit
   *          the tool kit to use or <code>null</code>
   */
  private void initialize(final FormToolkit toolkit) {
    if (toolkit == null) {
      final GridLayout layout = new GridLayout(3, false);
      layout.marginWidth = 2;
      layout.verticalSpacing = 2;
      setLayout(layout);

      // Setup the label
      final Label title = new Label(this, SWT.NONE);
      title.setText(Messages.ActionsView_Elements);
      title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

      // The toolbar is created with a raw numeric SWT style value rather than named constants.
      populateToolBar(new ToolBar(this, 8912896));
      getToolBarSupport().setToolBarLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

      // Setup the label
      final Label spacer = new Label(this, SWT.NONE);
      // The spacer label fills the third grid column so the tree row below can span all three.
      spacer.setText("  "); //$NON-NLS-1$
    } else {
      // Setup layout and label
      toolkit.adapt(this, true, true);

      final FillLayout layout = new FillLayout();
      layout.marginHeight = 2;
      layout.marginWidth = 2;
      setLayout(layout);
    }

    Tree tree = null;
    if (toolkit == null) {
      tree = new Tree(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    } else {
      tree = toolkit.createTree(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    }
    initializeViewer(tree);

    fMenuManager = new MenuManager();
    final Menu contextMenu = ((MenuManager) fMenuManager).createContextMenu(tree);
    tree.setMenu(contextMenu);
    // The menu is emptied before each display and refilled by the listener, so its entries always
    // reflect the current selection.
    fMenuManager.setRemoveAllWhenShown(true);
    fMenuManager.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(final IMenuManager manager) {
        getMenuSupport().populateContextMenu((MenuManager) manager);
      }
    });

    fViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(final SelectionChangedEvent event) {
        // Configure all actions of this view for the current selection
        final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        getToolBarSupport().updateForSelection(selection);
      }
    });

    // Configure drag and drop for this tree view
    configureDragAndDrop();

    // Only the stand-alone layout sets its own input; with a toolkit the host is expected to
    // provide input later.
    if (toolkit == null) {
      // Set default input
      setDefaultInput();
    }
  }

  /**
   * Return the object in charge of action in tool bar of this view.
   *
   *
   * @return the tool bar support
   */
  protected final ActionsViewToolBarSupport getToolBarSupport() {
    return fToolBarSupport;
  }

  /**
   * Return the object in charge of menu actions in this view.
   *
   *
   * @return the menu support
   */
  protected final ActionsViewMenuSupport getMenuSupport() {
    return fMenuSupport;
  }

  /**
   * Initialize the viewer.
   *
   * @param tree
   *          the tree to use
   */
  private void initializeViewer(final Tree tree) {
    fViewer = new TreeViewer(tree);

    // Create filters
    fActionFilter = new ActionViewerFilter(fConfig);

    final ExtendedActionLabelProvider labelProvider = new ExtendedActionLabelProvider(fConfig);

    // Add filters
    fViewer.addFilter(fActionFilter);
    fViewer.setContentProvider(new ActionsContentProvider(fConfig));

    // Create and initialize a column
    final TreeViewerColumn column = new TreeViewerColumn(fViewer, SWT.LEFT);
    column.setLabelProvider(labelProvider);
    column.setEditingSupport(new ActionEditingSupport(fViewer, fConfig));

    // Configure the viewer
    tree.addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(final Event event) {
        // Keeps the single column as wide as the tree, minus a small margin, so labels fill the
        // control on every resize.
        column.getColumn().setWidth(tree.getSize().x - 5);
      }
    });

    // Support for double click
    fViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(final DoubleClickEvent event) {
        actionShowProperties();
      }
    });

    // Enable HTML tool tips
    HtmlToolTipSupport.enableFor(fViewer, 0);

    TreeViewerEditor.create(fViewer, new ColumnViewerEditorActivationStrategy(fViewer) {

      @Override
      protected boolean isEditorActivationEvent(final ColumnViewerEditorActivationEvent event) {
        // Besides F2, editor activation also accepts traversal and programmatic activation.
        return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
            || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
            || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2);
      }
    }, 1);

    // Override the mnemonic binding on column one to avoid side effects
    ViewUtils.overrideShortcut(tree, ActionFactory.RENAME.getCommandId(), new Action() {
      @Override
      public void run() {
        actionEditSelection();
      }
    }, false);

    // Set default expansion level
    fViewer.setAutoExpandLevel(2);

  }

  /**
   * Launch the properties window for the selected package element.
   */
  public void actionShowProperties() {
    final PackageElement element = getSelectedPackageElement();
    if (element != null) {
      PackageElementPropertiesHandler.showProperties(getShell(), element);
    }
  }

  /**
   * Start editing the selected element (if any).
   */
  public void actionEditSelection() {
    final PackageElement action = getSelectedPackageElement();
    if (action != null) {
      // Start edit
      fViewer.editElement(action, 0);
    }
  }

  /**
   * Configure drag and drop support for this view.
   */
  private void configureDragAndDrop() {

    // Install drop handler on the tree view
    PackageElementDNDSupport.install(getViewer().getControl(), new PackageElementDNDSupport.DropHandler() {

      @Override
      public void acceptDrop(final List<PackageElement> elements, final int dropType, final Object targetObject) {
        // Only the first package and the first category are taken into account
        final scriptor.generic.kernel.Package pkg = getConfig().getPackages()
            .get(0);
        final Category category = getConfig().getCategories().get(0);

        // Separate the elements to transfer from those that already exist
        final List<PackageElement> candidates = PackageElementDNDSupport.filterElements(pkg, category, elements,
            dropType == DND.DROP_MOVE);
        final List<PackageElement> toDuplicate = PackageElementDNDSupport.getElementsAlreadyExist();

        PackageElementTransferOperation ope = null;
        if (!candidates.isEmpty()) {
          // Create the operation and configure it
          ope = new PackageElementTransferOperation(pkg, category, candidates, dropType == DND.DROP_MOVE, true, false);
        }

        if (!toDuplicate.isEmpty()) {
          final PackageElementTransferOperation duplicationOp = new PackageElementTransferOperation(pkg, category,
              toDuplicate, dropType == DND.DROP_MOVE, true, true);
          duplicationOp.configureForActiveEditor();

          if (ope == null) {
            ope = duplicationOp;
          } else {
            // When both kinds exist, duplication is chained into the first operation so a single
            // undo step covers the whole drop.
            ope.add(duplicationOp);
          }
        }

        if (ope != null) {
          // Configured again after chaining, so the combined operation also targets the active
          // editor.
          ope.configureForActiveEditor();

          // Run the operation on active editor
          try {
            ViewUtils.runUndoableOperation(ope, null, null);
          } catch (final ExecutionException error) {
            // A failed execution is only logged; the user sees no dialog and the tree is left as
            // it was.
            MiaStudioLogger.logError(error, GenerationUiJfacePlugin.getDefault());
          }
        }
      }
    }, getViewer());
  }

  /**
   * Set the input for this view.
   */
  public void setDefaultInput() {
    getViewer().setInput(ActionsContentProvider.DEFAULT_INPUT);
  }

  /**
   * Populate the given tool bar with actions operating on this view
   *
   *
   * @param aToolBar
   *          to fill in
   */
  public void populateToolBar(final ToolBar aToolBar) {
    getToolBarSupport().populate(aToolBar);
  }

  /**
   * @return the UI preferences associated to this view
   */
  public UIPreferences createUIPreferences() {
    return new UIPreferences(this);
  }

  /**
   * Restore the given UI preferences
   *
   *
   * @param preferences
   *          to restore
   */
  public void restoreUIPreferences(final UIPreferences preferences) {
    preferences.restore(this);
  }

  /**
   * Add a selection changed listener for this view
   *
   *
   * @param listener
   *          to add
   */
  public void addSelectionChangedListener(final ISelectionChangedListener listener) {
    getViewer().addSelectionChangedListener(listener);
  }

  /**
   * Remove a previous selection changed listener
   *
   *
   * @param listener
   *          to remove
   */
  public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
    getViewer().removeSelectionChangedListener(listener);
  }

  /**
   * Return the tree viewer managed by this view
   *
   *
   * @return the viewer managed by this view or <code>null</code>
   */
  public TreeViewer getViewer() {
    return fViewer;
  }

  /**
   * Update the content of this view using the given filters.
   *
   *
   * @param newPackages
   *          the new packages (should not be <code>null</code>)
   * @param newMetaObject
   *          the new meta object (can be <code>null</code>)
   * @param newCategories
   *          the categories to filter
   */
  public void updateWith(final List<scriptor.generic.kernel.Package> newPackages,
      final MetaObjectFacade newMetaObject, final List<Category> newCategories) {

    // Setup configuration
    fConfig.setMetaObject(newMetaObject);
    fConfig.setPackages(newPackages);
    fConfig.setCategories(newCategories);

    // Setup artefact of the view
    if (!newPackages.isEmpty()) {
      // Get the top package
      final scriptor.generic.kernel.Package pkg = newPackages.get(0);
      // With an empty package list the artifact is left unchanged, while packages and categories
      // in the config are still replaced.
      setArtifact(pkg.getArtefact());
    }

    // Refresh viewer
    if (!isDisposed()) {
      // Display.getCurrent() is null off the UI thread, so this method must be called from the UI
      // thread; syncExec then runs the refresh at once.
      Display.getCurrent().syncExec(new Runnable() {
        @Override
        public void run() {
          getViewer().refresh(true);
        }
      });
    }
  }

  /**
   * Return <code>true</code> if editable, <code>false</code> otherwise
   *
   *
   * @return <code>true</code> if editable, <code>false</code> otherwise
   */
  public boolean isEditable() {
    return fConfig.isEditable();
  }

  /**
   * Specify if this view is editable.
   *
   *
   * @param editable
   *          boolean flag
   */
  public void setEditable(final boolean editable) {
    fConfig.setEditable(editable);
  }

  /**
   * Return whether this view is used in a generation unit.
   *
   *
   * @return <code>true</code> if in generation unit, <code>false</code>
   *         otherwise
   */
  public boolean isInGenerationUnit() {
    return fConfig.isInGenerationUnit();
  }

  /**
   * Return the scriptor object used by this view.
   *
   *
   * @return the scriptor
   */
  public Scriptor getScriptor() {
    return fScriptor;
  }

  /**
   * Add a property change listener to this view.
   *
   *
   * @param listener
   *          to add.
   */
  public final void addPropertyChangeListener(final PropertyChangeListener listener) {
    // Null listeners are ignored rather than stored.
    if (listener != null) {
      fListeners.add(listener);
    }

  }

  /**
   * Remove a property change listener from this view.
   *
   *
   * @param listener
   *          to remove.
   */
  public final void removePropertyChangeListener(final PropertyChangeListener listener) {
    if (listener != null) {
      fListeners.remove(listener);
    }
  }

  /**
   * Return an immutable list of property change listeners registered by this
   * view.
   *
   *
   * @return the list of listeners or an empty list. Guaranteed to be immutable.
   */
  public final List<PropertyChangeListener> getPropertyChangeListeners() {
    // The view is live, not a copy: it reflects later additions and removals, but cannot be
    // modified through it.
    return Collections.unmodifiableList(fListeners);
  }

  /**
   * Change the way inherited elements are shown.
   */
  protected void actionToggleInheritenceViewKind() {
    final boolean newState = !fConfig.isShowInheritedActions();
    fConfig.setShowInheritedActions(newState);
    actionChangeVisibility();
  }

  /**
   * Change the way overridable inherited elements are shown.
   */
  protected void actionToggleOverridableViewKind() {
    final boolean newState = !fConfig.isShowOverridableActions();
    fConfig.setShowOverridableActions(newState);
    actionChangeVisibility();
  }

  /**
   * Go to the action overridden by the selection (for actions inherited from
   * behaviour classes only - located in tool bar).
   */
  protected void actionGoToSuperScript() {
    MOFAction action = getSelectedAction();
    if (action != null) {

      // Compute the actions to display
      final List<MOFAction> superActions = action.getNearestInheritedActions();
      if (!superActions.isEmpty()) {
        // Jump into super action
        actionGoToSuperScript(superActions);
      }
    }
  }

  /**
   * Jump to the given list of action
   *
   *
   * @param superActions
   *          the action to jump into
   */
  protected final void actionGoToSuperScript(final List<MOFAction> superActions) {

    // Callers must pass a non-empty list; with a single entry it jumps directly and with an empty
    // list get(0) throws.
    if (superActions.size() > 1) {
      // Build menu
      final MenuManager gotoSuperManager = new MenuManager();

      for (final MOFAction superAction : superActions) {
        final IAction menuAction = new Action(MessageFormat.format("{0}::{1}::{2}", //$NON-NLS-1$
            superAction.getMetaObjectFacade().getMetaObjectUnambiguousName(),
            superAction.getCategory(), superAction.toString())) {
          @Override
          public void run() {
            basicActionGoToScript(superAction);
            // The menu manager is disposed only once an entry runs; dismissing the menu without
            // choosing leaves it undisposed.
            gotoSuperManager.dispose();
          }
        };
        gotoSuperManager.add(menuAction);
      }

      // Compute the anchor for menu
      Rectangle bounds = getToolBarSupport().getGoToSuperScriptButton().getBounds();
      // The menu is anchored just below the toolbar button, converted to display coordinates
      // because Menu.setLocation expects screen positions.
      Point menuLoc = new Point(bounds.x, bounds.y + bounds.height);
      menuLoc = getToolBarSupport().getToolBar().toDisplay(menuLoc);

      // Display the menu
      final Menu menu = gotoSuperManager.createContextMenu(getToolBarSupport().getToolBar());
      menu.setLocation(menuLoc);
      menu.setVisible(true);
    } else {
      basicActionGoToScript(superActions.get(0));
    }
  }

  /**
   * Go to the redefined actions
   */
  protected void actionGoToSubScript() {
    MOFAction action = getSelectedAction();
    if (action != null) {
      // Compute the actions to display
      final List<MOFAction> superActions = action.getNearestRedefinedActions();
      if (!superActions.isEmpty()) {
        // Jump into redefined action
        actionGoToSubScript(superActions);
      }
    }
  }

  /**
   * Jump to the given list of action
   *
   *
   * @param superActions
   *          the action to jump into
   */
  protected final void actionGoToSubScript(final List<MOFAction> superActions) {
    // Callers must pass a non-empty list; a single entry jumps directly, an empty list makes
    // get(0) throw.
    if (superActions.size() > 1) {
      // Build menu
      final MenuManager gotoSubMenu = new MenuManager();

      for (final MOFAction superAction : superActions) {
        final IAction menuAction = new Action(MessageFormat.format("{0}::{1}::{2}", //$NON-NLS-1$
            superAction.getMetaObjectFacade().getMetaObjectUnambiguousName(),
            superAction.getCategory(), superAction.toString())) {
          @Override
          public void run() {
            basicActionGoToScript(superAction);
            gotoSubMenu.dispose();
          }
        };
        gotoSubMenu.add(menuAction);
      }

      // Compute the anchor for menu
      Rectangle bounds = getToolBarSupport().getGoToSuperScriptButton().getBounds();
      Point menuLoc = new Point(bounds.x, bounds.y + bounds.height);
      menuLoc = getToolBarSupport().getToolBar().toDisplay(menuLoc);

      // Display the menu
      final Menu menu = gotoSubMenu.createContextMenu(getToolBarSupport().getToolBar());
      menu.setLocation(menuLoc);
      menu.setVisible(true);
    } else {
      // Jump into redefined action
      basicActionGoToScript(superActions.get(0));
    }
  }

  /**
   * Jumps to the overriden operation (located in tool bar)
   */
  protected void actionGoToSuperPackage() {
    final MOFAction action = getSelectedAction();
    if (action != null) {
      // Compute the action to display
      final MOFAction overridenAction = action.getOverriddenAction();
      if (overridenAction != null) {
        // Jump into super action
        basicActionGoToScript(overridenAction);
      }
    }
  }

  /**
   * Jumps to the overriding action (located in tool bar).
   */
  protected void actionGoToSubPackage() {
    final MOFAction action = getSelectedAction();
    if (action != null) {
      // Compute the action to display
      final MOFAction overridindAction = action.getOverridingAction();
      if (overridindAction != null) {
        // Jump into overriding action
        basicActionGoToScript(overridindAction);
      }
    }
  }

  /**
   * Update the visibility, taking into account the new configuration.
   */
  protected void actionChangeVisibility() {
    // The selection is captured before the refresh because refreshing with a changed filter can
    // drop selected items; it is reapplied afterwards and any element now filtered out simply
    // stays unselected.
    final List<PackageElement> elements = getSelectedPackageElements();
    getViewer().refresh(true);
    setSelectedPackageElements(elements);
  }

  /**
   * Launch the wizard creating a package extension for the selected actions.
   */
  protected void actionNewPackageExtension() {
    final List<ActionInfo> actions = getSelectedActionsData();
    if (!actions.isEmpty()) {

      // Get package
      scriptor.generic.kernel.Package pkg = getConfig().getPackages().get(0);

      // Go to the last extension of the package
      while (pkg.getExtension() != null) {
        pkg = pkg.getExtension();
      }

      // Get artefact
      final String symbolicName = pkg.getProject().getBundleSymbolicName();
      final MSArtefact artefact = IGenerationArtefactUtils.INSTANCE.findArtefact(symbolicName, pkg.getName());

      final NewMiaStudioExtendedPackageWizard wizard = new NewMiaStudioExtendedPackageWizard((MSPackage) artefact,
          actions);

      wizard.init(PlatformUI.getWorkbench(), null);

      // Open wizard dialog
      final WizardDialog dialog = new WizardDialog(getShell(), wizard);
      dialog.setBlockOnOpen(true);
      dialog.open();
    }
  }

  /**
   * Launch an operation to override the selected scripts or scenarios in the
   * given sub-package.
   *
   *
   * @param subPackage
   *          the sub-package of the current editor to move operation in
   */
  protected void actionOverrideIn(final scriptor.generic.kernel.Package subPackage) {
    final List<ActionInfo> actions = getSelectedActionsData();
    if (!actions.isEmpty()) {

      try {
        // Get the target editor
        final IPackageEditor targetEditor = IEditorUtils.INSTANCE
            .openPackageEditor(new PackageEditorInput(subPackage.getArtefact()));

        // The editor's package must be a PackageExtension, otherwise the cast throws and is caught
        // and logged below.
        final PackageExtension targetPackage = (PackageExtension) targetEditor.getPackageEditorInput().getPackage();
        final OverrideInOperation operation = new OverrideInOperation(
            getConfig().getPackages().get(0), targetPackage, actions);
        operation.execute(null, targetEditor);
      } catch (final Exception ex) {
        MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
      }
    }

  }

  /**
   * Show the declaration of the selected script (not implemented yet).
   */
  protected void actionDeclarationOfThisScript() {
    GenerationViewUtils.showNotImplementedDialog(getShell());
  }

  /**
   * Show the declarations of the scripts called by the selection (not
   * implemented yet).
   */
  protected void actionDeclarationOfCalledScripts() {
    GenerationViewUtils.showNotImplementedDialog(getShell());
  }

  /**
   * Show the references to the selected script (not implemented yet).
   */
  protected void actionReferenceToThisScript() {
    GenerationViewUtils.showNotImplementedDialog(getShell());
  }

  /**
   * Show the references to the scripts called by the selection (not
   * implemented yet).
   */
  protected void actionReferenceToCalledScripts() {
    GenerationViewUtils.showNotImplementedDialog(getShell());
  }

  /**
   * Return the menu manager associated to this view.
   *
   *
   * @return this view menu manager. Can only be <code>null</code> if this
   *         method is called before control creation.
   */
  public IMenuManager getMenuManager() {
    return fMenuManager;
  }

  /**
   * Return the configuration associated to this view.
   *
   *
   * @return the configuration, never <code>null</code>
   */
  public IActionViewConfig getConfig() {
    return fConfig;
  }

  /**
   * Jump to the specified action instance.
   *
   *
   * @param action
   *          the action to jump to (never <code>null</code>)
   */
  protected void basicActionGoToScript(final MOFAction action) {
    MessageDialog.openInformation(getShell(), MessageFormat.format("Go to ''{0}''", action.toString()),
        "This operation is not supported");
  }

  /**
   * Return the first element being selected.
   *
   *
   * @return the first selected element or <code>null</code> if no elements are
   *         selected
   */
  private Object getFirstObjectInSelection() {
    // Throws ClassCastException if the viewer's selection is not structured; a TreeViewer always
    // reports an IStructuredSelection, so the cast holds here. Returns null on an empty selection.
    return ((IStructuredSelection) getViewer().getSelection()).getFirstElement();
  }

  /**
   * Return all selected elements of the specified type
   *
   * @param <T>
   *          the type of desired elements
   * 
   * @param type
   *          the desired type
   * @return a list of elements of desired type (impossible to modify this list)
   */
  private <T> List<T> getSelectionOfType(final Class<T> type) {
    final List<T> result = new ArrayList<>();
    // Elements of other types (such as the folder nodes) are skipped silently, so a mixed
    // selection yields only the matching subset, in selection order.
    for (final Object object : ((IStructuredSelection) getViewer().getSelection()).toArray()) {
      if (type.isInstance(object)) {
        result.add((T) object);
      }
    }
    // Callers get a read-only snapshot; later selection changes do not alter it and add or remove
    // throws UnsupportedOperationException.
    return Collections.unmodifiableList(result);
  }

  /**
   * Return the first action being selected.
   *
   *
   * @return the first selected action or <code>null</code> if no action are
   *         selected
   */
  public MOFAction getSelectedAction() {
    MOFAction result = null;
    final Object selectedObject = getFirstObjectInSelection();
    if (selectedObject instanceof MOFAction) {
      result = (MOFAction) selectedObject;
    }
    return result;
  }

  /**
   * Return all actions being selected.
   *
   *
   * @return the list of selected actions (not <code>null</code>). Please note
   *         this list is 'absolutely' immutable, you are only allowed to
   *         iterate over the list.
   */
  public List<MOFAction> getSelectedActions() {
    return getSelectionOfType(MOFAction.class);
  }

  /**
   * Return the list of actions data being selected
   *
   *
   * @return the list of actions data being selected or an empty list.
   */
  public List<ActionInfo> getSelectedActionsData() {
    // Create the list of actions
    final List<MOFAction> actions = getSelectedActions();
    final List<ActionInfo> result = new ArrayList<>(actions.size());

    for (final MOFAction action : actions) {
      result.add(new ActionInfo(action));
    }

    return result;
  }

  /**
   * Return all scenarios being selected.
   *
   *
   * @return the list of selected scenarios (not <code>null</code>), losing any
   *         modification on this list will have no effect on selection.
   */
  public List<Scenario> getSelectedScenarios() {
    return getSelectionOfType(Scenario.class);
  }

  /**
   * Return the first package element being selected.
   *
   *
   * @return the first selected element or <code>null</code> if no elements are
   *         selected
   */
  public PackageElement getSelectedPackageElement() {
    PackageElement result = null;
    final Object selectedObject = getFirstObjectInSelection();
    if (selectedObject instanceof PackageElement) {
      result = (PackageElement) selectedObject;
    }
    return result;
  }

  /**
   * Return all package element being selected as unmodifiable list
   *
   *
   * @return the list of selected package elements, losing any modification on
   *         this list will have no effect on selection.
   */
  public List<PackageElement> getSelectedPackageElements() {
    return getSelectionOfType(PackageElement.class);
  }

  /**
   * Select the following package elements (and make visible all the selection)
   * The selection of the view is erased
   *
   *
   * @param packageElements
   *          to select.
   */
  public void setSelectedPackageElements(final List<? extends PackageElement> packageElements) {

    if (packageElements != null) {
      // Disable redraw
      getViewer().getControl().setRedraw(false);
      try {
        // Expand tree
        for (final Object object : packageElements) {
          Object toExpand = null;
          // An action with an owner is expanded through that owner; anything else falls back to
          // the content provider's parent, which may be null for top-level nodes.
          if (object instanceof MOFAction && ((MOFAction) object).getOwner() != null) {
            toExpand = ((MOFAction) object).getOwner();

          } else {
            // Take the parent
            toExpand = ((ITreeContentProvider) getViewer().getContentProvider()).getParent(object);
          }
          if (toExpand != null) {
            // Expanding the parent one level first is what lets setSelection reach items under
            // collapsed folders.
            getViewer().expandToLevel(toExpand, 1);
          }
        }

        // The whole list is selected at once, erasing the previous selection; elements not present
        // in the tree are ignored by the viewer.
        getViewer().setSelection(new StructuredSelection(packageElements), true);
      } finally {
        // Enable redraw
        getViewer().getControl().setRedraw(true);
      }
    }
  }

  /**
   * Return all generation steps being selected.
   *
   *
   * @return the list of selected generation steps (not <code>null</code>),
   *         losing any modification on this list will have no effect on
   *         selection.
   */
  public List<GenerationStep> getSelectedGenerationSteps() {
    return getSelectionOfType(GenerationStep.class);
  }

  /**
   * Update the items in the tree with the given list of signatures.
   *
   *
   * @param actionSignatures
   *          the signatures to search in the tree
   */
  public void setSelectedActionSignatures(final List<ManageableAction.Signature> actionSignatures) {
    if (actionSignatures != null) {

      // Build the collection of matching actions for current input
      final List<Object> matchingActions = new ArrayList<>();

      // Collect objects for texts template folder.
      for (final Object object : getFilteredChildren("Text Templates")) {
        // Only the four script folders are searched; "Scenarios" is not, so saved scenario
        // signatures are not reselected here. Matching uses the signature's equals, and children
        // hidden by the active filter are never matched.
        if ((object instanceof MOFAction) && actionSignatures.contains(((MOFAction) object).getSignature())) {
          matchingActions.add(object);
        }
      }

      // Collect objects for files' templates folder.
      for (final Object object : getFilteredChildren("File Templates")) {
        if ((object instanceof MOFAction) && actionSignatures.contains(((MOFAction) object).getSignature())) {
          matchingActions.add(object);
        }
      }

      // Collect objects for macros folder.
      for (final Object object : getFilteredChildren("Macros")) {
        if ((object instanceof MOFAction) && actionSignatures.contains(((MOFAction) object).getSignature())) {
          matchingActions.add(object);
        }
      }

      // Collect objects for services folder.
      for (final Object object : getFilteredChildren("Services")) {
        if ((object instanceof MOFAction) && actionSignatures.contains(((MOFAction) object).getSignature())) {
          matchingActions.add(object);
        }
      }

      // The previous selection is replaced even when nothing matched, in which case the selection
      // becomes empty; the second argument reveals the matched items.
      getViewer().setSelection(new StructuredSelection(matchingActions), true);
    }
  }

  /**
   * Filter children of parent using the global filter (i.e. filters showed in
   * the tree).
   *
   *
   * @param parent
   *          the parent to consider (should not be <code>null</code>).
   * @return the list of filtered children.
   */
  private Object[] getFilteredChildren(final Object parent) {
    // Applies the same filter the tree uses, so a restored selection only ever contains elements
    // the user can currently see.
    return fActionFilter.filter(getViewer(), parent,
        ((ActionsContentProvider) getViewer().getContentProvider()).getChildren(parent));
  }

  /**
   * Check this view selection to see if it can be deleted.
   *
   *
   * @return <code>true</code> if selection can be deleted, <code>false</code>
   *         otherwise.
   */
  public boolean canDeleteSelection() {

    // Get current selection
    final List<PackageElement> selection = getSelectedPackageElements();
    boolean result = false;
    final StringBuilder name = new StringBuilder();

    if (!selection.isEmpty()) {
      // Initially accept
      result = true;

      // Verify they are all in same category and and same
      for (final PackageElement packageElement : selection) {

        // Reject if inherited or in another category
        result = (!packageElement.isSystem() && getConfig().getPackages().contains(packageElement.getPackage())
            && getConfig().getCategories().contains(packageElement.getCategory()));

        if (!result) {
          // Reject operation
          break;
        }

        // Save the first name
        if (name.length() == 0) {
          name.append(packageElement.getName());
        }
      }

      if (result) {
        // We can delete...
        if (selection.size() > 1) {
          // For example, three selected elements give "first and 2 more".
          name.append(" and "); //$NON-NLS-1$
          name.append(selection.size() - 1);
          name.append(" more"); //$NON-NLS-1$
        }

        // ... If the user confirms
        result = MessageDialog.openConfirm(getShell(), Messages.RemoveElementsHandler_RemoveScripts,
            MessageFormat.format(Messages.ActionsView_ConfirmActionRemoval, name));

      } else {
        // Inform the user why it is not possible to delete
        MessageDialog.openInformation(getShell(), Messages.RemoveElementsHandler_RemoveScripts,
            Messages.ActionsView_CannotDeleteSelection);
      }
    }
    // An empty selection returns false without showing any dialog.
    return result;
  }

  /**
   * Return <code>true</code> if this view is read only, <code>false</code>
   * otherwise
   */
  public boolean isReadOnly() {
    return !fConfig.isEditable();
  }

  /**
   * Set views editable/readonly.
   */
  public void setReadOnly(final boolean aReadOnly) {
    fConfig.setEditable(!aReadOnly);
  }

  /**
   * Load view properties (such as 'only scenarios' etc).
   *
   * @see #saveViewProperties()
   */
  @Override
  public void loadViewProperties() {

    // A missing property leaves both the config value and the toolbar button as they were.
    String property = getViewProperty(PROP_SHOW_INHERITED, null);
    if (property != null) {
      final boolean value = Boolean.valueOf(property).booleanValue();
      fConfig.setShowInheritedActions(value);
      getToolBarSupport().getInheritanceViewKindButton().setSelection(value);
    }

    property = getViewProperty(PROP_SHOW_OVERRIDABLE, null);
    if (property != null) {
      final boolean value = Boolean.valueOf(property).booleanValue();
      fConfig.setShowOverridableActions(value);
      getToolBarSupport().getOverridableViewKindButton().setSelection(value);
    }

    // Refreshes even when no property was stored, keeping the current selection.
    actionChangeVisibility();
  }

  /**
   * Save view properties (such as 'only scenarios' etc).
   *
   * @see #loadViewProperties()
   */
  @Override
  public void saveViewProperties() {
    // The scenario-only flag is written here but never read back in loadViewProperties.
    setViewProperty(PROP_SHOW_ONLY_SCENARIO, String.valueOf(fConfig.isShowOnlyGenerationSteps()));
    setViewProperty(PROP_SHOW_INHERITED, String.valueOf(fConfig.isShowInheritedActions()));
    setViewProperty(PROP_SHOW_OVERRIDABLE, String.valueOf(fConfig.isShowOverridableActions()));
  }

  /**
   * Set the default selection for the view.
   */
  public void setDefaultSelection() {

    final TreeViewer viewer = getViewer();
    viewer.expandToLevel(2);
    // Selects the first default input entry and reveals it after expanding two levels.
    viewer.setSelection(new StructuredSelection(ActionsContentProvider.DEFAULT_INPUT[0]), true);
  }

}
