/*
 * Maintains an editable list of metamodel declarations shown in a single-column table, and tracks
 * which entries were added or removed since the last setDeclarations call. Add and remove requests
 * become undoable operations, run through ViewUtils with an optional undo context. Each operation
 * changes the shared lists, resets the viewer input and notifies modify listeners. createContent
 * must run before the add and remove actions, because the operations need the control and viewer
 * it builds. In read-only mode the actions return early and the no-argument notifyModification
 * sends nothing.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.env.EnvironmentManager;

public class MetamodelDeclarationGroup {
	private TableViewer fDeclarationViewer;
	/**
	 * Current declarations in insertion order; the viewer's comparator decides display order,
	 * while RemoveDeclarationOperation relies on these list positions for undo.
	 */
	private List<MetamodelDefinition> fDeclarations;
	private Control fControl;
	/**
	 * Entries added since the last setDeclarations call, kept in a UniqueEList so each definition
	 * appears at most once.
	 */
	private List<MetamodelDefinition> fAddedDeclarations;
	/**
	 * Entries removed since the last setDeclarations call, also kept unique.
	 */
	private List<MetamodelDefinition> fRemovedDeclarations;
	/**
	 * Attached to each operation in runOperation, but only when it is non-null.
	 */
	private IUndoContext fUndoContext;
	
	/**
	 * Base for the group's operations: execute, undo and redo are allowed only while the group's
	 * control exists and is not disposed.
	 */
	abstract class AbstractGroupOperation extends AbstractOperation {
		
		public AbstractGroupOperation(String label) {
			super(label);
		}
		
		@Override
		public boolean canExecute() {
			if (getControl() != null && 
					!getControl().isDisposed()) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean canRedo() {
			return canExecute();
		}
		
		@Override
		public boolean canUndo() {
			return canExecute();
		}
		
	}
	
	class NewDeclarationOperation extends AbstractGroupOperation {
		
		/**
		 * Declarations this operation added; execute fills it on its first run, so redo and undo
		 * reuse the same entries without reopening the dialog.
		 */
		private List<MetamodelDefinition> fAddedDeclaration;

		public NewDeclarationOperation(List<MetamodelDefinition> toAdd) {
			super(Messages.ModelDeclarationGroup_AddDeclaration);
			fAddedDeclaration = toAdd;
		}
		
		/**
		 * Leaves the list null, so execute asks the user through a selection dialog.
		 */
		public NewDeclarationOperation() {
			super(Messages.ModelDeclarationGroup_AddDeclaration);
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			IStatus status = Status.OK_STATUS;
			List<MetamodelDefinition> declaration = fAddedDeclaration;
			// Nothing given up front: let the user pick from the metamodels not yet declared
			if (declaration == null || declaration.isEmpty()) {
				// Works on a copy so that removeAll cannot alter whatever collection getMetaModels
				// returns.
				Collection<MetamodelDefinition> metamodelList = new ArrayList<MetamodelDefinition>(getEnvironmentManager().getMetaModels());
				metamodelList.removeAll(basicGetDeclarations());
				MetamodelDefinition[] metamodels = new MetamodelDefinition[metamodelList.size()];
				metamodelList.toArray(metamodels);
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(getControl().getShell(), new DeclarationLabelProvider());
				dialog.setIgnoreCase(true);
				dialog.setElements(metamodels);
				dialog.setMessage(Messages.MetamodelDeclarationGroup_SelectMetaModelsToAdd);
				dialog.setTitle(Messages.MetamodelDeclarationGroup_AddMetaModel);
				// Preselects the first candidate only when one exists; with no candidates the
				// dialog offers nothing to pick.
				if (metamodels.length > 0) {
					dialog.setInitialElementSelections(Collections.singletonList(metamodels[0]));
				}
				// On cancel a null declaration stays null, so the block below is skipped and
				// nothing changes.
				if (dialog.open() == Dialog.OK) {
					declaration = new ArrayList<MetamodelDefinition>();
					for (Object object : dialog.getResult()) {
						declaration.add((MetamodelDefinition) object);
					}
				}
			}
			// Takes the entries out of the removed list as it adds them, so adding back a
			// metamodel cancels its pending removal.
			if (declaration != null) {
				fAddedDeclaration = declaration;
				basicGetDeclarations().addAll(declaration);
				basicGetAddedDeclarations().addAll(declaration);
				basicGetRemovedDeclarations().removeAll(declaration);
				getViewer().setInput(basicGetDeclarations());
				notifyModification();
			}
			return status;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// fAddedDeclaration is already filled by the first execute, so redo repeats the change
			// without a dialog.
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Mirror of execute: the entries leave the main and added lists and are marked
			// removed; null means execute never produced a selection.
			if (fAddedDeclaration != null) {
				basicGetDeclarations().removeAll(fAddedDeclaration);
				basicGetAddedDeclarations().removeAll(fAddedDeclaration);
				basicGetRemovedDeclarations().addAll(fAddedDeclaration);
				getViewer().setInput(basicGetDeclarations());
				notifyModification();
			}
			return Status.OK_STATUS;
		}
		
	}
	
	class RemoveDeclarationOperation extends AbstractGroupOperation {
		
		/**
		 * Copy of the selection taken at construction, so later selection changes do not affect
		 * redo.
		 */
		private final List<MetamodelDefinition> fCandidates;
		
		/**
		 * Position of each candidate in the declaration list at construction time; indexOf gives
		 * -1 for an entry that is not present.
		 */
		private final Map<MetamodelDefinition, Integer> fIndexes;
		
		/**
		 * Candidates that were in the added list at execute time, so undo restores added status
		 * only for them.
		 */
		private final List<MetamodelDefinition> fWasAdded = new ArrayList<MetamodelDefinition>();
		
		public RemoveDeclarationOperation(List<? extends MetamodelDefinition> toMove) {
			super(Messages.MetamodelDeclarationGroup_RemoveSelectedMetaModels);
			fCandidates = new ArrayList<MetamodelDefinition>(toMove);
			fIndexes = new HashMap<MetamodelDefinition, Integer>();
			for (MetamodelDefinition info : fCandidates) {
				fIndexes.put(info, basicGetDeclarations().indexOf(info));
			}
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Cleared so that each redo works out again which candidates were newly added.
			fWasAdded.clear();
			for (MetamodelDefinition declaration : fCandidates) {
				// Every candidate is marked removed, and one that was newly added also leaves the
				// added list.
				basicGetRemovedDeclarations().add(declaration);
				if (basicGetAddedDeclarations().remove(declaration)) {
					fWasAdded.add(declaration);
				}
				basicGetDeclarations().remove(declaration);
			}
			getViewer().setInput(basicGetDeclarations());
			notifyModification();
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Reinserts in ascending original index so each insert lands in its old slot: removing
			// B(1) and D(3) from [A,B,C,D] leaves [A,C]; inserting B at 1 gives [A,B,C], then D at
			// 3 gives [A,B,C,D].
			List<MetamodelDefinition> ordered = new ArrayList<MetamodelDefinition>(fCandidates);
			Collections.sort(ordered, new Comparator<MetamodelDefinition>() {
				@Override
				public int compare(MetamodelDefinition a, MetamodelDefinition b) {
					return Integer.compare(fIndexes.get(a), fIndexes.get(b));
				}
			});
			for (MetamodelDefinition declaration : ordered) {
				basicGetRemovedDeclarations().remove(declaration);
				if (fWasAdded.contains(declaration)) {
					basicGetAddedDeclarations().add(declaration);
				}
				// Indexes are restored in ascending order, so each item returns to its recorded
				// position. An index of -1 makes add throw IndexOutOfBoundsException.
				Integer index = fIndexes.get(declaration);
				if (index != null) {
					basicGetDeclarations().add(index, declaration);
				} else {
					basicGetDeclarations().add(declaration);
				}
			}
			getViewer().setInput(basicGetDeclarations());
			notifyModification();
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Serves both the table column, through update, and the ElementListSelectionDialog, which
	 * takes an ILabelProvider and calls getText and getImage; elements are cast to
	 * MetamodelDefinition without a check.
	 */
	static class DeclarationLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

		@Override
		public void update(ViewerCell cell) {
			MetamodelDefinition declaration = (MetamodelDefinition) cell.getElement();
			cell.setImage(ImageUtils.getMetaObjectImage());
			// Built from the plain name only, so the style ranges set below are empty.
			StyledString styledName = new StyledString(declaration.getName());
			cell.setText(styledName.toString());
			cell.setStyleRanges(styledName.getStyleRanges());
			cell.setFont(TransformationViewHelper.getFontElement());
		}

		@Override
		public Image getImage(Object element) {
			return ImageUtils.getMetaObjectImage();
		}

		@Override
		public String getText(Object element) {
			return ((MetamodelDefinition) element).getName();
		}
		
	}
	
	/**
	 * Copy-on-write list, so a listener may register other listeners during notification without a
	 * ConcurrentModificationException.
	 */
	private final List<Listener> fModifyListeners = new CopyOnWriteArrayList<Listener>();	
	private final boolean fReadOnly;
	private final EnvironmentManager fEnvManager;

	public MetamodelDeclarationGroup(EnvironmentManager envManager) {
		this(envManager, false);
	}
	
	public MetamodelDeclarationGroup(EnvironmentManager envManager, boolean readOnly) {
		fReadOnly = readOnly;
		fEnvManager = envManager;
	}
	
	public Control createContent(Composite parent) {
		return createContent(parent, null);
	}
	
	/**
	 * Stores the result in fControl, which the add actions and canExecute depend on; a null
	 * toolkit gives a plain composite, otherwise a form section.
	 */
	public Control createContent(Composite parent, FormToolkit toolkit) {
		if (toolkit == null) {
			fControl = createBasicContent(parent);
		} else {
			fControl = createFormContent(parent, toolkit);
		}
		return fControl;
	}
	
	private Control createFormContent(Composite parent, FormToolkit toolkit) {
		// In form mode the toolbar sits in the section title and is left out entirely when
		// read-only.
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.MetamodelDeclarationGroup_ServiceSetMetaModels);
		if (!fReadOnly) {
			ToolBar toolBar = new ToolBar(section, SWT.FLAT);
			ToolBarManager tbManager = new ToolBarManager(toolBar);
			populateToolBar(tbManager);
			toolkit.adapt(toolBar, true, true);
			section.setTextClient(toolBar);
		}
		Composite tableContainer = toolkit.createComposite(section);
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);
		// SWT.MULTI allows several selected rows, which actionRemoveDeclarations turns into a
		// single operation.
		Table table = toolkit.createTable(tableContainer, SWT.FULL_SELECTION|SWT.MULTI);
		fDeclarationViewer = new TableViewer(table);
		configureViewer(fDeclarationViewer, tableLayout);
		section.setClient(tableContainer);
		return section;
	}
	
	/**
	 * Two-column grid: the table fills the first cell and a vertical toolbar takes the second;
	 * here the toolbar is always built, with its actions disabled when read-only.
	 */
	private Control createBasicContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		fDeclarationViewer = new TableViewer(container);
		fDeclarationViewer.getTable().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true));
		configureViewer(fDeclarationViewer, null);
		ToolBar toolBar = new ToolBar(container, SWT.FLAT|SWT.VERTICAL);
		ToolBarManager tbManager = new ToolBarManager(toolBar);
		populateToolBar(tbManager);
		return container;
	}
	
	private void populateToolBar(ToolBarManager manager) {
		IAction action = new Action() {
			@Override
			public void run() {
				actionAddDeclaration();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/add.gif")); //$NON-NLS-1$
		manager.add(action);
		action.setToolTipText(Messages.MetamodelDeclarationGroup_AddMetaModels);
		action.setEnabled(!fReadOnly);
		action = new Action() {
			@Override
			public void run() {
				actionRemoveDeclarations();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/delete_obj.gif")); //$NON-NLS-1$
		manager.add(action);
		action.setToolTipText(Messages.MetamodelDeclarationGroup_RemoveSelectedMetaModels);
		action.setEnabled(!fReadOnly);
		// Forces the manager to create tool items for the actions just added.
		manager.update(true);
	}
	
	
	/**
	 * Does nothing until createContent has set the control, or when read-only; the operation then
	 * opens the selection dialog.
	 */
	public void actionAddDeclaration() {
		if (getControl() != null && !fReadOnly) {
			runOperation(new NewDeclarationOperation());
		}
	}
	
	/**
	 * Adds the given metamodel directly and skips the dialog.
	 */
	public void actionAddDeclaration(MetamodelDefinition info) {
		if (getControl() != null && !fReadOnly) {
			runOperation(new NewDeclarationOperation(Collections.singletonList(info)));
		}
	}
	
	public void actionRemoveDeclarations() {
		// Reads the viewer selection, so createContent must have run first; an empty selection
		// does nothing.
		IStructuredSelection selection = (IStructuredSelection) fDeclarationViewer.getSelection();
		if (!selection.isEmpty() && !fReadOnly) {
			runOperation(new RemoveDeclarationOperation(selection.toList()));
		}
	}
	
	/**
	 * layout is null in basic mode, where the table sizes the column itself; in form mode a weight
	 * of 100 makes the single column fill the container.
	 */
	private void configureViewer(TableViewer viewer, TableColumnLayout layout) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		viewerColumn.setLabelProvider(new DeclarationLabelProvider());
		if (layout != null) {
			layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));
		}
		viewer.getTable().setLinesVisible(false);
		viewer.getTable().setHeaderVisible(false);		
		viewer.setContentProvider(new ArrayContentProvider());
		// The comparator sorts rows for display only; the order of the underlying list, which
		// remove-undo relies on, is unchanged.
		viewer.setComparator(new ViewerComparator());
		// Input is the live internal list, so every operation that changes it resets the input to
		// refresh the table.
		viewer.setInput(basicGetDeclarations());
	}
	
	public final TableViewer getViewer() {
		return fDeclarationViewer;
	}

	/**
	 * Unmodifiable views over the internal lists that show later changes.
	 */
	public final List<MetamodelDefinition> getDeclarations() {
		return Collections.unmodifiableList(basicGetDeclarations());
	}

	public final List<MetamodelDefinition> getRemovedDeclarations() {
		return Collections.unmodifiableList(basicGetRemovedDeclarations());
	}

	public final List<MetamodelDefinition> getAddedDeclarations() {
		return Collections.unmodifiableList(basicGetAddedDeclarations());
	}
	
	/**
	 * Resets the baseline: it replaces the declarations and clears added and removed tracking; it
	 * may run before createContent, where configureViewer later picks up the same list.
	 */
	public final void setDeclarations(Collection<MetamodelDefinition> declarations) {
		List<MetamodelDefinition> internalDecl = basicGetDeclarations();
		internalDecl.clear();
		internalDecl.addAll(declarations);
		basicGetAddedDeclarations().clear();
		basicGetRemovedDeclarations().clear();
		if (fDeclarationViewer != null) {
			fDeclarationViewer.setInput(internalDecl);
		}
	}

	/**
	 * Created lazily, so callers before any set get an empty list, not null.
	 */
	protected List<MetamodelDefinition> basicGetDeclarations() {
		if (fDeclarations == null) {
			fDeclarations = new ArrayList<MetamodelDefinition>();
		}
		return fDeclarations;
	}

	protected List<MetamodelDefinition> basicGetAddedDeclarations() {
		if (fAddedDeclarations == null) {
			// FastCompare compares elements by identity (==) when it rejects duplicates.
			fAddedDeclarations = new UniqueEList.FastCompare<MetamodelDefinition>();
		}
		return fAddedDeclarations;
	}

	protected List<MetamodelDefinition> basicGetRemovedDeclarations() {
		if (fRemovedDeclarations == null) {
			fRemovedDeclarations = new UniqueEList.FastCompare<MetamodelDefinition>();
		}
		return fRemovedDeclarations;
	}


	public void setUndoContext(IUndoContext undoContext) {
		fUndoContext = undoContext;
	}
	
	public IUndoContext getUndoContext() {
		return fUndoContext;
	}
	
	public void addModifyListener(Listener listener) {
		fModifyListeners.add(listener);
	}
	
	/**
	 * Sends the event to every listener whatever the read-only mode; the no-argument form adds
	 * that check.
	 */
	protected final void notifyModification(Event event) {
		for (Listener listener : fModifyListeners) {
			listener.handleEvent(event);
		}
	}
	
	protected final void notifyModification() {
		if (!fReadOnly) {
			// The event carries only the group's control as its widget.
			Event event = new Event();
			event.widget = getControl();
			notifyModification(event);
		}
	}
	
	public Control getControl() {
		return fControl;
	}

	/**
	 * Failures are logged through the plugin's logger and not thrown to the caller.
	 */
	private void runOperation(IUndoableOperation operation) {
		if (getUndoContext() != null) {
			operation.addContext(getUndoContext());
		}
		try {
			ViewUtils.runUndoableOperation(operation, null, null);
		} catch (ExecutionException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
	}
	
	protected final EnvironmentManager getEnvironmentManager() {
		return fEnvManager;
	}
	
}
