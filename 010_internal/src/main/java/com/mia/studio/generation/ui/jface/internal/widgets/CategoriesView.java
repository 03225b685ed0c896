/*
 * Shows the categories of one meta object in a single-column table and lets the user rename them
 * in place, add or remove them, and open their properties from a context menu. updateWith stores
 * the packages and the meta object, moves the package change listener to the new packages, feeds
 * both to the label provider, then sets the viewer input. Any property change on a watched package
 * refreshes the table through the wrapper returned by sync(). Renames and removals run as undoable
 * operations through ViewUtils. UIPreferences saves the selected category names and later selects
 * the categories that still have those names.
 */
package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.core.util.Iterators;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.dialog.CategoryPropertiesDialog;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.AbstractPackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CategoryLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CompositePackageEditionOperation;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.RenameCategoryOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.CategoriesContentProvider;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.CategoryLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;

public class CategoriesView extends Composite implements ICategoriesView {

	/**
	 * Null until updateWith or getPackages runs; getPackages then replaces null with an empty
	 * list, so callers that use the getter never see null.
	 */
	private List<Package> packages;
	private MetaObjectFacade metaObject;
	private TableViewer viewer;
	private CategoryLabelProvider labelProvider;
	private boolean readOnly;
	/**
	 * Registered on each non-removed package in updateWith and taken off again before the package
	 * list is replaced.
	 */
	private final PackageChangeWatcher fPackageWatcher = new PackageChangeWatcher();
	/**
	 * Wrapper built once from WorkbenchUtil.synchronize around this view; the package watcher
	 * refreshes through it rather than calling refresh directly.
	 */
	private final ICategoriesView fSync = WorkbenchUtil.synchronize(ICategoriesView.class, this);

	/**
	 * Holds a snapshot of the selected category names, taken when it is built; restore matches by
	 * name, so a category renamed since the snapshot is not reselected.
	 */
	public static class UIPreferences {

		private List<String> categoryNames;

		UIPreferences(ICategoriesView view) {
			getCategoryNames().addAll(view.getSelectedCategoryNames());
		}

		private List<String> getCategoryNames() {
			if (categoryNames == null) {
				categoryNames = new ArrayList<String>();
			}
			return categoryNames;
		}

		/**
		 * Keeps the elements the content provider yields for the view's meta object whose name was
		 * saved, e.g. saved [A, C] over rows A, B, C selects A and C; when nothing matches, the
		 * current selection is left as it is.
		 */
		public void restore(CategoriesView view) {
			List<Category> categories = new ArrayList<Category>();
			IStructuredContentProvider model = (IStructuredContentProvider) view
					.getViewer().getContentProvider();
			for (Object obj : model.getElements(view.getMetaObject())) {
				Category category = (Category) obj;
				if (getCategoryNames().contains(category.getName())) {
					categories.add(category);
				}
			}
			if (!categories.isEmpty()) {
				view.setSelectedElements(categories.iterator());
			}
		}
	}

	/**
	 * Edits a category's name in a text cell and applies the change as an undoable
	 * RenameCategoryOperation instead of writing the name directly.
	 */
	public class CategoryEditingSupport extends EditingSupport {

		public CategoryEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new TextCellEditor is created for each edit, parented on the table control.
			return new TextCellEditor((Composite) getViewer().getControl(),
					SWT.BORDER);
		}

		@Override
		protected boolean canEdit(Object element) {
			Category category = (Category) element;
			// System categories, and every category while the view is read-only, cannot be edited.
			return !isReadOnly() && !category.isSystem();
		}

		@Override
		protected Object getValue(Object element) {
			return ((Category) element).getName();
		}

		@Override
		protected void setValue(Object element, Object value) {
			Category category = (Category) element;
			// A null value or an unchanged name does nothing, so no operation is created when the
			// user commits the old text.
			if (value != null && !value.equals(category.getName())) {
				RenameCategoryOperation operation = new RenameCategoryOperation(
						(Category) element, (String) value);
				operation.configureForActiveEditor();
				try {
					IStatus status = ViewUtils.runUndoableOperation(operation,
							null, null);
					// Only a CANCEL severity is shown to the user, as an error dialog carrying the
					// status message; other severities pass silently.
					if (IStatus.CANCEL == status.getSeverity()) {
						MessageDialog.openError(getViewer().getControl()
								.getShell(), MessageFormat.format(
								"{0} {1}", Messages.CategoriesView_Rename,
								"Category"), status.getMessage());
					}
				} catch (ExecutionException e) {
					// An ExecutionException is only logged; the cell simply shows the old name
					// after the next refresh.
					MiaStudioLogger.logError(e, e.getMessage(),
							GenerationUiJfacePlugin.getDefault());
				}
			}
		}
	}

	/**
	 * Property change listener put on each watched package; any change on one of them refreshes
	 * the whole table, labels included.
	 */
	private class PackageChangeWatcher implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// If the viewer is gone or its table is disposed, the watcher detaches itself from the
			// packages; the refresh still runs, but refresh returns at once on a disposed control.
			if (CategoriesView.this.getViewer() == null
					|| CategoriesView.this.getViewer().getTable()
							.isDisposed()) {
				uninstall();
			}
			sync().refresh(true);
		}

		/**
		 * Removed packages are skipped, both here and in uninstall.
		 */
		public void install() {
			for (Package pkg : getPackages()) {
				if (!pkg.isRemoved()) {
					pkg.addPropertyChangeListener(this);
				}
			}
		}

		public void uninstall() {
			for (Package pkg : getPackages()) {
				if (!pkg.isRemoved()) {
					pkg.removePropertyChangeListener(this);
				}
			}
		}

	}

	public CategoriesView(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		initialize(toolkit);
	}

	/**
	 * Without a toolkit it builds a two-column grid with a "Categories" title, an empty toolbar
	 * and a bordered table spanning both columns; with a toolkit it adapts this composite and
	 * fills it with a toolkit table and no title.
	 */
	private void initialize(FormToolkit toolkit) {
		if (toolkit == null) {
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 2;
			layout.verticalSpacing = 2;
			setLayout(layout);

			Label titleLabel = new Label(this, SWT.NONE);
			titleLabel.setText("Categories");
			titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
					false));

			ToolBar toolbar = new ToolBar(this, SWT.FLAT | SWT.NO_FOCUS);
			GridData tbGridData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
			tbGridData.heightHint = 20;
			toolbar.setLayoutData(tbGridData);
		} else {
			toolkit.adapt(this, true, true);
			FillLayout layout = new FillLayout();
			layout.marginHeight = 2;
			layout.marginWidth = 2;
			setLayout(layout);
		}

		Table table = null;
		if (toolkit == null) {
			table = new Table(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER | SWT.FULL_SELECTION);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,
					1));
		} else {
			table = toolkit.createTable(this, SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.FULL_SELECTION);
		}

		initializeViewer(table);

		// The menu is emptied and rebuilt each time it is about to show, so the read-only flag and
		// debug mode are read at that moment.
		final MenuManager menuManager = new MenuManager();
		final Menu contextMenu = menuManager.createContextMenu(viewer
				.getControl());
		getViewer().getControl().setMenu(contextMenu);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				populateContextMenu(manager);
				manager.update(true);
			}
		});
		// No input is set yet; rows appear only after updateWith supplies a meta object.
		getViewer().refresh();
	}

	private void initializeViewer(Table table) {
		viewer = new TableViewer(table);
		viewer.setContentProvider(new CategoriesContentProvider());
		// ViewerComparator sorts rows by their label text, and setDefaultSelection relies on this
		// order when it walks getElementAt.
		viewer.setComparator(new ViewerComparator());
		// The header is hidden, so the column text is never shown.
		viewer.getTable().setHeaderVisible(false);
		labelProvider = new CategoryLabelProvider(true);
		TableViewerColumn columnViewer = new TableViewerColumn(viewer,
				SWT.LEFT);
		columnViewer.setLabelProvider(labelProvider);
		columnViewer.setEditingSupport(new CategoryEditingSupport(viewer));

		final TableColumn column = columnViewer.getColumn();
		column.setText("Category");
		// Keep the single column as wide as the table
		viewer.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				Control control = (Control) event.widget;
				// The only column tracks the table width minus 5 pixels, e.g. a table 200 pixels
				// wide gives a column of 195.
				column.setWidth(control.getSize().x - 5);
			}
		});
		// In-place editing starts only by traversal or programmatically
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(
				viewer) {
			@Override
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				// Mouse clicks never open the cell editor; it opens through keyboard traversal or
				// through editElement, which actionEditSelection calls.
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
					return true;
				}
				return false;
			}
		};
		TableViewerEditor.create(viewer, activationStrategy,
				ColumnViewerEditor.DEFAULT);
		// Binds the workbench Rename command shortcut on this table to an in-place edit of the
		// first selected category.
		ViewUtils.overrideShortcut(table, ActionFactory.RENAME.getCommandId(),
				new Action() {
					@Override
					public void run() {
						actionEditSelection();
					}
				}, false);
	}

	public ICategoriesView sync() {
		return fSync;
	}

	/**
	 * Returns false and shows an information dialog with the given title when no meta object has
	 * been set yet.
	 */
	private boolean hasMetaObject(String title) {
		boolean hasIt = true;
		if (getMetaObject() == null) {
			MessageDialog.openInformation(getShell(), title,
					Messages.CategoriesView_SelectAType);
			hasIt = false;
		}
		return hasIt;
	}

	public UIPreferences createUIPreferences() {
		return new UIPreferences(this);
	}

	public void restoreUIPreferences(UIPreferences preferences) {
		preferences.restore(this);
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Opens the new category dialog only when a meta object is present.
	 */
	private void actionAddCategory() {
		String title = MessageFormat.format(Messages.GenerationViewUtils_New,
				"Category");
		if (hasMetaObject(title)) {
			GenerationViewUtils.showNewCategoryDialog(getShell(),
					getMetaObject());
		}
	}

	/**
	 * With several categories selected, only the first one's properties are opened.
	 */
	private void actionProperties() {
		List<Category> categories = getSelectedCategories();
		if (!categories.isEmpty()) {
			CategoryPropertiesDialog.open(getShell(), categories.get(0));
		}
	}

	/**
	 * Removal proceeds only after checkCanRemove has passed and the user has confirmed; a
	 * SecurityException during removal is logged.
	 */
	private void actionRemove() {
		IStructuredSelection selection = (IStructuredSelection) getViewer()
				.getSelection();
		if (checkCanRemove(selection)) {
			try {
				basicRemoveCategory(selection);
			} catch (SecurityException ex) {
				MiaStudioLogger.logError(ex,
						GenerationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * An empty selection returns false with no dialog. If any selected category is a system
	 * category or still has package elements, a warning is shown and false returned; e.g. [A, Sys]
	 * stops at Sys. Otherwise the confirm dialog's answer is returned.
	 */
	private boolean checkCanRemove(IStructuredSelection selection) {
		String title = Messages.CategoriesView_Remove;
		boolean confirm = !selection.isEmpty();
		if (confirm) {
			for (Object obj : selection.toArray()) {
				Category cat = (Category) obj;
				confirm = !cat.isSystem()
						&& cat.getPackageElements().isEmpty();
				if (!confirm) {
					break;
				}
			}
			if (confirm) {
				confirm = MessageDialog.openConfirm(getShell(), title,
						Messages.CategoriesView_ConfirmSuppression);
				return confirm;
			}
			MessageDialog.openInformation(getShell(), title,
					Messages.CategoriesView_NotRemovableWarning);
			return confirm;
		}
		return confirm;
	}

	/**
	 * Opens the same warning or confirm dialogs as the remove action, so calling it is not free of
	 * side effects.
	 */
	@Override
	public boolean canRemoveSelection() {
		return checkCanRemove((IStructuredSelection) getViewer()
				.getSelection());
	}

	/**
	 * One selected category gives a single CategoryLifecycleOperation; several are wrapped in one
	 * composite operation so they undo together. Each is identified by category name within the
	 * current meta object.
	 */
	private void basicRemoveCategory(IStructuredSelection selection) {
		Object[] objects = selection.toArray();
		AbstractPackageEditionOperation operation = null;
		if (objects.length != 1) {
			CompositePackageEditionOperation operations = new CompositePackageEditionOperation(
					Messages.RemoveElementsHandler_RemoveCategories);
			for (Object obj : objects) {
				Category category = (Category) obj;
				operations.add(new CategoryLifecycleOperation(
						getMetaObject(), category.getName(), false));
			}
			operation = operations;
		} else {
			Category category = (Category) objects[0];
			operation = new CategoryLifecycleOperation(getMetaObject(),
					category.getName(), false);
		}
		operation.configureForActiveEditor();
		try {
			ViewUtils.runUndoableOperation(operation, null, null);
		} catch (ExecutionException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * Properties is always offered; Add and Remove appear only when the view is not read-only.
	 */
	private void populateContextMenu(IMenuManager menuManager) {
		IAction propertiesItem = new Action(Messages.CategoriesView_Properties) {
			@Override
			public void run() {
				actionProperties();
			}
		};
		menuManager.add(propertiesItem);
		if (!isReadOnly()) {
			IAction addItem = new Action(Messages.CategoriesView_Add) {
				@Override
				public void run() {
					actionAddCategory();
				}
			};
			IAction removeItem = new Action(Messages.CategoriesView_Remove) {
				@Override
				public void run() {
					actionRemove();
				}
			};
			// Shows Delete as the Remove shortcut in the menu.
			removeItem.setAccelerator(SWT.DEL);
			menuManager.add(new Separator());
			menuManager.add(addItem);
			menuManager.add(removeItem);
		}
		
		
		// In debug mode an extra item prints to standard output each selected category's
		// non-removed, non-property actions and non-removed scenarios whose package is in the
		// current package list.
		if (Platform.inDebugMode())
		{
			IAction printElementsItem = null;
			printElementsItem =	new Action("Print elements") {
				@Override
				public void run() {
					for (Object obj : getSelectedCategories()) {
						Category cat = (Category) obj;
						for (final MOFAction action : cat.getActions()) {
													if (!action.isRemoved() && getPackages().contains(action.getPackage()) && !action.isProperty()) {
							System.out.println(action);
													}
						}
						for (final Scenario scenario : cat.getScenarios()) {
													if (!scenario.isRemoved()&& getPackages().contains(scenario.getPackage())) {
														System.out.println(scenario);
													}
						}
					}
				}
			};
			menuManager.add(new Separator());
			menuManager.add(printElementsItem);
		}
	}

	/**
	 * The selection is copied into an array when this is called, so later selection changes are
	 * not reflected; being an AbstractList, the result rejects add and set.
	 */
	public List<Category> getSelectedCategories() {
		return new AbstractList<Category>() {

			final Object[] objs = ((IStructuredSelection) getViewer()
					.getSelection()).toArray();

			@Override
			public Category get(int index) {
				return (Category) objs[index];
			}

			@Override
			public int size() {
				return objs.length;
			}
		};
	}

	/**
	 * Names come in selection order and the returned list is unmodifiable.
	 */
	@Override
	public List<String> getSelectedCategoryNames() {
		List<String> names = new ArrayList<String>();
		IStructuredSelection selection = (IStructuredSelection) getViewer()
				.getSelection();
		Iterator<?> it = selection.iterator();
		while (it.hasNext()) {
			Category category = (Category) it.next();
			names.add(category.getName());
		}
		return Collections.unmodifiableList(names);
	}

	/**
	 * The watcher is uninstalled before packages is reassigned; reversing the order would leave
	 * the listener on the old packages. Display.getCurrent() is used, so the caller is expected to
	 * be on a UI thread.
	 */
	@Override
	public void updateWith(List<Package> newPackages, MetaObjectFacade newMetaObject) {
		fPackageWatcher.uninstall();
		packages = newPackages;
		fPackageWatcher.install();
		metaObject = newMetaObject;
		labelProvider.setPackages(newPackages);
		labelProvider.setMetaObject(newMetaObject);
		if (!isDisposed()) {
			Display.getCurrent().syncExec(new Runnable() {
				public void run() {
					installDNDSupport();
					getViewer().setInput(newMetaObject);
				}
			});
		}
	}

	/**
	 * The drop handler targets the first package; with no packages, no drag and drop is installed.
	 */
	protected final void installDNDSupport() {
		if (!getPackages().isEmpty()) {
			PackageElementDNDSupport.install(getViewer().getControl(),
					new PackageElementDNDSupport.DefaultDropHandler(getPackages().get(0)), null);
		}
	}

	@Override
	public List<Package> getPackages() {
		if(packages == null) {
			packages = new ArrayList<Package>();
		}
		return packages;
	}

	@Override
	public MetaObjectFacade getMetaObject() {
		return metaObject;
	}

	/**
	 * A null iterator is ignored; otherwise the categories are selected and revealed.
	 */
	@Override
	public void setSelectedElements(Iterator<Category> iterator) {
		if (iterator != null) {
			getViewer()
					.setSelection(
							new StructuredSelection(Iterators
									.asList(iterator)), true);
		}
	}

	@Override
	public void addSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener) {
		getViewer().addSelectionChangedListener(selectionChangedListener);
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener) {
		getViewer().removeSelectionChangedListener(selectionChangedListener);
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Picks the first system category in sorted order when it has package elements in the current
	 * packages. Otherwise it takes the first row, and if that row is empty it moves to the first
	 * later row with elements. Rows [Sys (empty), A (empty), B (2)] select B; if all rows are
	 * empty, the first row stays; an empty table selects nothing.
	 */
	@Override
	public void setDefaultSelection() {
		Category defaultCat = null;
		int ind = 0;
		Category category = (Category) getViewer().getElementAt(ind++);
		while (category != null && defaultCat == null) {
			if (category.isSystem()) {
				defaultCat = category;
			} else {
				category = (Category) getViewer().getElementAt(ind++);
			}
		}
		if (defaultCat != null
				&& !defaultCat.getPackageElements(packages).isEmpty()) {
			category = defaultCat;
		} else {
			category = (Category) getViewer().getElementAt(0);
			if (category != null
					&& category.getPackageElements(packages).isEmpty()) {
				int idx = 1;
				Category otherCategory = (Category) getViewer()
						.getElementAt(idx++);
				// The loop ends once the chosen category has elements, so the first non-empty row
				// wins over any later one.
				while (otherCategory != null
						&& category.getPackageElements(packages).isEmpty()) {
					if (!otherCategory.getPackageElements(packages)
							.isEmpty()) {
						category = otherCategory;
					}
					otherCategory = (Category) getViewer().getElementAt(
							idx++);
				}
			}
		}
		if (category != null) {
			getViewer().setSelection(new StructuredSelection(category));
		}
	}

	/**
	 * Starts in-place editing of the first selected category's only column, which counts as a
	 * programmatic activation.
	 */
	@Override
	public void actionEditSelection() {
		List<Category> categories = getSelectedCategories();
		if (!categories.isEmpty()) {
			getViewer().editElement(categories.get(0), 0);
		}
	}

	/**
	 * Returns without work when the viewer is missing or its control is disposed, so package
	 * events arriving after disposal are harmless.
	 */
	@Override
	public void refresh(boolean updateLabels) {
		if (getViewer() != null) {
			if (getViewer().getControl().isDisposed()) {
				return;
			}

			getViewer().refresh(updateLabels);
		}
	}

	/**
	 * Selects every row whose name is in categoryNames. If none match and forceSelection is true,
	 * it falls back to setDefaultSelection(); if none match and forceSelection is false, an empty
	 * iterator is passed to setSelectedElements.
	 */
	@Override
	public void setDefaultSelection(List<String> categoryNames,
			boolean forceSelection) {
		List<Category> selected = new ArrayList<Category>();
		Category category = (Category) getViewer().getElementAt(0);
		int i = 1;
		while (category != null) {
			if (categoryNames.contains(category.getName())) {
				selected.add(category);
			}
			category = (Category) getViewer().getElementAt(i++);
		}
		if (selected.isEmpty() && forceSelection) {
			setDefaultSelection();
		} else {
			setSelectedElements(selected.iterator());
		}
	}
}
