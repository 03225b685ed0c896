package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.common.util.Strings;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dialog.VariableDialog;
import com.mia.studio.transformation.ui.jface.internal.dnd.ITransferable;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransfer;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;
import com.mia.studio.transformation.ui.jface.internal.dnd.VariableData;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.ITransformationUIConstants;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.RuleContext;
import scriptor.trans.rules.Variable;
import scriptor.trans.rules.VariableInfo;
import scriptor.trans.rules.internal.AbstractContext;
import scriptor.trans.rules.internal.BasicRuleContextVariable;

/**
 * This object is used to manage the declaration of the variables. It keeps
 * track of the added, removed and modified variables.
 * 
 */
public class VariableGroup implements IVariableGroup {

	/**
	 * A label provider for variables.
	 */
	public static class VariableLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

		private final VariableGroup fGroup;
		
		/**
		 * A label provider for variables.
		 */
		public VariableLabelProvider(VariableGroup group) {
			fGroup = group;
		}

		public VariableLabelProvider() {
			this(null);
		}
		
		@Override
		public void update(ViewerCell cell) {
			// Elements are cast to VariableInfo, so the input list must hold only VariableInfo.
			VariableInfo variable = (VariableInfo) cell.getElement();
			
			cell.setImage(getImage(variable));
			
			// A label provider built without a group shows every variable as editable.
			boolean readonly = (fGroup == null) ? false : fGroup.isReadOnly(variable);
			StyledString str = getStyleText(variable, readonly);
			
			cell.setText(str.toString());
			cell.setStyleRanges(str.getStyleRanges());
			cell.setFont(TransformationViewHelper.getFontElement());
		}

		public Image getImage(Object element) {
			Image image = null;
			if (element instanceof VariableInfo) {
				image = TransformationImageUtils.getVariableImage((VariableInfo) element);
			}
			return image;
		}

		public String getText(Object element) {
			String text = null;
			if (element instanceof VariableInfo) {
				text = getStyleText((VariableInfo) element, false).toString();
			}
			return text;
		}

		public static StyledString getStyleText(VariableInfo variable, boolean readonly) {
			StyledString str = new StyledString();
			
			if (variable == null) {
				str.append("<null variable>", ITransformationUIConstants.STYLE_ERROR);
			} else {
				// Missing name, type or variable is shown in the error style rather than throwing,
				// so incomplete variables stay visible in the table.
				if (Strings.isEmpty(variable.getName())) {
					str.append("<missing name>", ITransformationUIConstants.STYLE_ERROR);
				} else if (readonly){
					str.append(variable.getName(), ITransformationUIConstants.STYLE_READONLY);
				} else {
					str.append(variable.getName());
				}
				
				str.append(" : ");
				
				if (variable.getType() == null) {
					str.append("<missing type>", ITransformationUIConstants.STYLE_ERROR);
				} else {
					str.append(variable.getType().getTypeName(), ITransformationUIConstants.STYLE_TYPE);
				}
			}
			
			return str;
		}
	}

	/**
	 * Abstract operation used to modify this group.
	 */
	abstract class AbstractContextGroupOperation extends AbstractOperation {

		/**
		 * Constructor.
		 * 
		 * @param label
		 */
		public AbstractContextGroupOperation(String label) {
			super(label);
		}

		@Override
		public boolean canExecute() {
			// Operations stay runnable only while the group's control exists and is not disposed.
			// Once the view is closed, execute, undo and redo are all disabled.
			return getControl() != null && !getControl().isDisposed();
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

	/**
	 * Operation used to add new variables
	 */
	class NewVariableOperation extends AbstractContextGroupOperation {
		
		/** The variable used as input parameter */
		private VariableInfo fAddedVariable;
		
		public NewVariableOperation(VariableInfo info) {
			this();
			fAddedVariable = info;
		}

		public NewVariableOperation() {
			super(Messages.ContextGroup_AddVariable);
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			IStatus status = Status.OK_STATUS;
			
			VariableInfo variable = fAddedVariable;
			
			// A null preset means the user picks the variable in a dialog. A cancelled dialog
			// returns CANCEL_STATUS and changes nothing.
			if (variable == null) {
				variable = VariableDialog.openNew(getControl().getShell(), getModelDeclarations(), getAllowedVisibilities());
			}
			
			if (variable == null) {
				status = Status.CANCEL_STATUS;
			} else {
				basicGetVariables().add(variable);
				basicGetAddedVariables().add(variable);
				// Adding again after a removal (for example redo after undo) takes the variable
				// back out of the removed list, so the two lists do not both hold it.
				basicGetRemovedVariables().remove(variable);
				
				getVariableViewer().setInput(basicGetVariables());
				
				// The chosen variable is kept so that undo and redo act on the same instance
				// instead of reopening the dialog.
				fAddedVariable = variable;
				notifyModification();
			}
			
			return status;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (fAddedVariable != null) {
				basicGetVariables().remove(fAddedVariable);
				basicGetAddedVariables().remove(fAddedVariable);
				basicGetRemovedVariables().add(fAddedVariable);
				
				getVariableViewer().setInput(basicGetVariables());
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Used to remove variables
	 */
	class RemoveVariableOperation extends AbstractContextGroupOperation {

		/** all variables to remove */
		private final List<VariableInfo> fCandidates;
		/** Indices: used to be able to restore initial order */
		private final Map<VariableInfo, Integer> fIndexes;

		/**
		 * Constructor.
		 * 
		 * @param toMove
		 */
		public RemoveVariableOperation(List<? extends VariableInfo> toMove) {
			super(Messages.ContextGroup_RemoveSelectedVariable);
			fCandidates = new ArrayList<VariableInfo>(toMove);
			fIndexes = new HashMap<VariableInfo, Integer>();
			for (VariableInfo info : fCandidates) {
				// Indexes are recorded when the operation is built, before anything is removed, so
				// that undo can put each variable back at its old position.
				fIndexes.put(info, basicGetVariables().indexOf(info));
			}
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (VariableInfo variable : fCandidates) {
				// Removed variables are not taken out of the added list, so a variable both added
				// and removed in one session appears in both lists.
				basicGetRemovedVariables().add(variable);
				basicGetVariables().remove(variable);
			}

			getVariableViewer().setInput(basicGetVariables());
			notifyModification();
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			// Variables are reinserted in selection order at their recorded indexes. The indexes
			// are only exact if candidates are restored from the lowest original position up. A
			// missing index puts the variable at the end.
			for (VariableInfo variable : fCandidates) {
				basicGetRemovedVariables().remove(variable);
				Integer index = fIndexes.get(variable);
				if (index != null) {
					// An index larger than the current size makes add throw
					// IndexOutOfBoundsException.
					basicGetVariables().add(index, variable);
				} else {
					basicGetVariables().add(variable);
				}
			}

			getVariableViewer().setInput(basicGetVariables());
			notifyModification();
			return Status.OK_STATUS;
		}

	}

	/**
	 * Operation to edit a variable
	 */
	class EditVariableOperation extends AbstractContextGroupOperation {
		
		/** The variable to edit */
		private final VariableInfo fToEdit;
		/** The state of the variable before edition */
		private final VariableInfo fOriginalVariable;

		/**
		 * Constructor.
		 * 
		 * @param variable
		 */
		public EditVariableOperation(VariableInfo variable) {
			super(Messages.ContextGroup_EditVariable);
			fToEdit = variable;
			fOriginalVariable = new VariableInfo(variable.getName(), variable.getVisibility(), variable.getType());
			
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			IStatus status = Status.OK_STATUS;
			
			// The dialog edits a copy, so cancelling or making no change leaves fToEdit untouched
			// and no edit is recorded.
			VariableInfo copy = new VariableInfo(fToEdit.getName(), fToEdit.getVisibility(), fToEdit.getType());
			
			VariableDialog.openEdit(getControl().getShell(), copy, getModelDeclarations(), getAllowedVisibilities());
			
			// Change is detected with VariableInfo.equals; properties that equals ignores are not
			// seen as edits.
			if (!copy.equals(fToEdit)) {
				fToEdit.setProperties(copy.getName(), copy.getVisibility(), copy.getType());
				basicGetModifiedVariables().add(fToEdit);
				getVariableViewer().refresh(true);
				
				notifyModification();
			}
			
			return status;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			// Undo restores the snapshot taken at construction, not the state before the latest
			// redo. It also drops the variable from the modified list even if earlier edits had
			// put it there.
			if (!fOriginalVariable.equals(fToEdit)) {
				fToEdit.setProperties(fOriginalVariable.getName(), fOriginalVariable.getVisibility(), fOriginalVariable.getType());
				basicGetModifiedVariables().remove(fToEdit);
				getVariableViewer().refresh(true);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Operation used to move variables
	 */
	class MoveVariableOperation extends AbstractContextGroupOperation {

		/** indicate direction movement */
		private final int fShift;
		/** All elements which must be moved */
		private final List<VariableInfo> fCandidates;
		/** Elements moved by the last execute, in the order they were moved */
		private final List<VariableInfo> fMoved = new ArrayList<VariableInfo>();

		/**
		 * Constructor.
		 * 
		 * @param toMove
		 * @param shift negative moves up, positive moves down.
		 */
		public MoveVariableOperation(List<? extends VariableInfo> toMove, int shift) {
			super(shift < 0 ? Messages.ContextGroup_MoveVariablesUp : Messages.ContextGroup_MoveVariablesDown);
			fShift = shift;
			fCandidates = new ArrayList<VariableInfo>(toMove);
		}

		private List<VariableInfo> sortedCandidates(final List<VariableInfo> variables, int shift) {
			List<VariableInfo> sorted = new ArrayList<VariableInfo>(fCandidates);
			Collections.sort(sorted, new Comparator<VariableInfo>() {
				@Override
				public int compare(VariableInfo first, VariableInfo second) {
					return variables.indexOf(first) - variables.indexOf(second);
				}
			});
			if (shift > 0) {
				Collections.reverse(sorted);
			}
			return sorted;
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<VariableInfo> newVariables = basicGetVariables();
			boolean changed = false;
			fMoved.clear();

			// Candidates are moved one at a time, starting with the one nearest the direction of
			// the move, and each index is looked up
			// after the previous moves. A candidate whose target falls outside the list stays
			// where it is while the others still move, which can change their relative order.
			for (VariableInfo declaration : sortedCandidates(newVariables, fShift)) {
				int index = newVariables.indexOf(declaration);
				int newIndex = index + fShift;
				// newIndex must lie in [0, size); for example, moving up the first row gives -1
				// and is skipped.
				if (newIndex > -1 && newIndex < newVariables.size()) {
					changed = true;
					fMoved.add(declaration);
					newVariables.remove(index);
					newVariables.add(newIndex, declaration);
				}
			}
			if (changed) {
				// Only execute sets the order flag; undo does not clear it, so the flag stays true
				// after an undone move until setVariables resets it.
				setElementsOrderHasChanged(changed);
				getVariableViewer().setInput(newVariables);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<VariableInfo> newVariables = basicGetVariables();
			boolean changed = false;
			
			List<VariableInfo> moved = new ArrayList<VariableInfo>(fMoved);
			Collections.reverse(moved);
			for (VariableInfo declaration : moved) {
				int index = newVariables.indexOf(declaration);
				// Undo applies the opposite shift to the elements execute moved, in reverse order,
				// so a candidate skipped at a boundary stays where it is.
				int newIndex = index - fShift;
				if (newIndex > -1 && newIndex < newVariables.size()) {
					changed = true;
					newVariables.remove(index);
					newVariables.add(newIndex, declaration);
				}
			}
			if (changed) {
				getVariableViewer().setInput(newVariables);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}
	
	/** model view */
	private TableViewer fVariableViewer;
	

	/** All variables of the group */
	private List<VariableInfo> fVariables;
	/** the complete list of the removed variables during the modification */
	private List<VariableInfo> fRemovedVariables;
	/** the complete list of the added variables during the modification */
	private List<VariableInfo> fAddedVariables;
	/**
	 * the list of the edited variables during the modification, For each element
	 * of this list the old value is in the after image of the operation
	 * {@link EditVariableOperation}.
	 */
	private List<VariableInfo> fModifiedVariables;
	/** the control of this group */
	private Control fControl;
	/** The undo context used by this group */
	private IUndoContext fUndoContext;
	/** The list of all listeners to notify during a modification */
	private final List<Listener> fModifyListeners = new CopyOnWriteArrayList<Listener>();

	/** Indicates that elements order has changed */
	private boolean fElementOrderChanged;

	/**
	 * The context for the variables shown by this group. Variables of type
	 * {@link BasicRuleContextVariable} that belong to another context are read
	 * only. When set, moving variables is not offered.
	 */
	private RuleContext fRuleContext;

	/** Allowed visibility for new variables */
	private List<VisibilityKind> fAllowedVisibilities;
	
	/** Whether the group is read-only */
	private final boolean fReadOnly;

	
	/**
	 * Constructor. Create a read-write group : see
	 * {@link #VariableGroup(boolean)}
	 */
	public VariableGroup() {
		this(false);
	}


	/**
	 * Constructor.
	 * @param readOnly : if true, the group won't offer any modification. But the sorting option.
	 */
	public VariableGroup(boolean readOnly) {
		fReadOnly = readOnly;
	}

	@Override
	public Control createContent(Composite parent) {
		return createContent(parent, null);
	}

	@Override
	public Control createContent(Composite parent, FormToolkit toolkit) {
		// A null toolkit builds plain SWT content with a vertical toolbar. Otherwise a form
		// section is built, with a toolbar only when the group is not read-only.
		if (toolkit == null) {
			fControl = createBasicContent(parent);
		}else {
			fControl = createFormContent(parent, toolkit);
		}
		
		createShortCuts();
		
		return fControl;
	}

	/**
	 * Create shortcuts.
	 */
	private void createShortCuts() {
		if (!fReadOnly) {
			ViewUtils.overrideShortcut(fControl, ActionFactory.PROPERTIES.getCommandId(), new Action() {
				@Override
				public void run() {
					actionEditVariable();
				}
			}, false);
		}
	}

	/**
	 * Creates a form content with a section toolbar. Toolbar may be not populated
	 * if group is read only.
	 * 
	 * @param parent : The parent wherein controls must be created.
	 * @param toolkit : The form toolkit to build the controls.
	 * @return : the new created composite.
	 */
	private Control createFormContent(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.ContextGroup_LocalContext);
		section.setLayout(new FillLayout());
		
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
		Table table = toolkit.createTable(tableContainer, SWT.FULL_SELECTION | SWT.MULTI);
		fVariableViewer = new TableViewer(table);
		
		configureViewer(fVariableViewer, tableLayout);
		
		
		section.setClient(tableContainer);
		return section;
	}

	/**
	 * Create basic content of the group. If group is read only, toolbar is not
	 * populated.
	 * 
	 * @param parent : The parent wherein controls must be created.
	 * @return : the new created composite.
	 */
	private Control createBasicContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2,false));
		
		Composite tableContainer = new Composite(container, SWT.NONE);
		tableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);
		
		fVariableViewer = new TableViewer(tableContainer, SWT.FULL_SELECTION | SWT.MULTI);
		configureViewer(fVariableViewer, tableLayout);
		
		
		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.VERTICAL);
		ToolBarManager tbManager = new ToolBarManager(toolBar);
		populateToolBar(tbManager);
		
		return container;
	}

	/**
	 * Populate the toolbar using the underlying contribution manager.
	 * @param manager : the contribution manager to fill.
	 * @param showLabel : indicates whether the actions should show a text description or not.
	 */
	private void populateContributionManager(IContributionManager manager, boolean showLabel) {
		if (!fReadOnly) {
			IAction action = new Action() {
				@Override
				public void run() {
					actionAddVariable();
				}
			};

			action.setImageDescriptor(TransformationImageUtils
					.getImageDescriptor("icons/full/etool16/add.gif"));
			if (showLabel) {
				action.setText(Messages.ContextGroup_Add);
			}
			
			manager.add(action);
			action.setToolTipText(Messages.ContextGroup_AddVariable);
			action.setEnabled(!fReadOnly);

			action = new Action() {
				@Override
				public void run() {
					actionRemoveVariables();
				}
			};

			action.setImageDescriptor(TransformationImageUtils
					.getImageDescriptor("icons/full/etool16/delete_obj.gif"));
			if (showLabel) {
				action.setText(Messages.ContextGroup_Delete);
			}
			
			manager.add(action);
			action.setToolTipText(Messages.ContextGroup_RemoveSelectedVariable);
			action.setEnabled(!fReadOnly);

			// Moving is offered only without a rule context; drag and drop is likewise only set up
			// in that case, in configureViewer.
			if (fRuleContext == null) {
				action = new Action() {
					@Override
					public void run() {
						actionVariablesUp();
					}
				};

				if (showLabel) {
					action.setText(Messages.ContextGroup_MoveUp);
				}
				
				action.setImageDescriptor(TransformationImageUtils
						.getImageDescriptor("icons/full/etool16/arrow_up.gif"));
				manager.add(action);
				action.setToolTipText(Messages.ContextGroup_MoveVariablesUp);
				action.setEnabled(!fReadOnly);
				
				action = new Action() {
					@Override
					public void run() {
						actionVariablesDown();
					}
				};

				if (showLabel) {
					action.setText(Messages.ContextGroup_MoveDown);
				}
				
				action.setImageDescriptor(TransformationImageUtils
						.getImageDescriptor("icons/full/etool16/arrow_down.gif"));
				manager.add(action);
				action.setToolTipText(Messages.ContextGroup_MoveVariablesDown);
				action.setEnabled(!fReadOnly);
			}
		}
	}


	/**
	 * Populate the tool bar.
	 * @param manager : The tool bar manager to populate.
	 */
	private void populateToolBar(ToolBarManager manager) {
		populateContributionManager(manager, false);
		manager.update(true);
	}

	/**
	 * The action for adding a new variable.
	 */
	public void actionAddVariable() {
		if (getControl() != null) {
			runOperation(new NewVariableOperation());
		}
	}

	/**
	 * The action for adding a new variable using an already defined variable.
	 */
	public void actionAddVariable(VariableInfo info) {
		if (getControl() != null) {
			runOperation(new NewVariableOperation(info));
		}
	}

	/**
	 * Run an operation using the underlying undo context.
	 * @param operation : the operation to execute.
	 */
	public void runOperation(IUndoableOperation operation) {
		if (getUndoContext() != null) {
			operation.addContext(getUndoContext());
		}
		try {
			ViewUtils.runUndoableOperation(operation, null, null);
		} catch (ExecutionException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * The action for editing a new variable.
	 */
	public final void actionEditVariable() {
		if (getControl() != null && !fReadOnly) {
			IStructuredSelection selection = (IStructuredSelection) fVariableViewer
					.getSelection();
			// Editing needs exactly one selected variable that is not read only.
			if (selection.size() == 1
					&& !isReadOnly((VariableInfo) selection.getFirstElement())) {
				runOperation(new EditVariableOperation(
						(VariableInfo) selection.getFirstElement()));
			}
		}
	}

	/**
	 * The action for removing the selected variables.
	 */
	public void actionRemoveVariables() {
		// Read-only variables are dropped from the selection. Nothing runs if none remain.
		IStructuredSelection selection = (IStructuredSelection) fVariableViewer
				.getSelection();
		if (!selection.isEmpty()) {
			Object[] selectionObjects = selection.toArray();
			List<VariableInfo> candidates = new ArrayList<VariableInfo>(
					selectionObjects.length);
			for (Object variable : selectionObjects) {
				if (!isReadOnly((VariableInfo) variable)) {
					candidates.add((VariableInfo) variable);
				}
			}

			if (!candidates.isEmpty()) {
				runOperation(new RemoveVariableOperation(candidates));
			}
		}
	}

	/**
	 * The action for moving up the select variables.
	 */
	public void actionVariablesUp() {
		IStructuredSelection selection = (IStructuredSelection) fVariableViewer
				.getSelection();
		if (!selection.isEmpty()) {
			runOperation(new MoveVariableOperation(selection.toList(), -1));
		}
	}

	/**
	 * The action for moving down the select variables.
	 */
	public void actionVariablesDown() {
		IStructuredSelection selection = (IStructuredSelection) fVariableViewer
				.getSelection();
		if (!selection.isEmpty()) {
			runOperation(new MoveVariableOperation(selection.toList(), 1));
		}
	}

	private void configureViewer(TableViewer viewer, TableColumnLayout tableLayout) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		viewerColumn.setLabelProvider(new VariableLabelProvider(this));
		viewer.getTable().setLinesVisible(false);
		viewer.getTable().setHeaderVisible(false);
		viewer.setContentProvider(new ArrayContentProvider());
		if (tableLayout != null) {
			tableLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));
		}
		
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				actionEditVariable();
			}
		});

		viewer.setInput(basicGetVariables());
		// fRuleContext must be set before createContent for this check, and for the toolbar, to
		// take effect.
		if (fRuleContext == null) {
			configureDragAndDrop(viewer);
		}
		configureCopyPaste(viewer);
	}

	private void configureCopyPaste(TableViewer viewer) {
		
		ViewUtils.overrideShortcut(viewer.getTable(), ActionFactory.COPY.getCommandId(), new Action(Messages.VariableGroup_Copy) {
			@Override
			public void run() {
				actionCopy();
			}
		}, false);
		
		ViewUtils.overrideShortcut(viewer.getTable(), ActionFactory.PASTE.getCommandId(), new Action(Messages.VariableGroup_Copy) {
			@Override
			public void run() {
				actionPaste();
			}
		}, false);
	}

	/**
	 * Return the underlying viewer.
	 * 
	 * @return the fVariableViewer
	 */
	public final TableViewer getVariableViewer() {
		return fVariableViewer;
	}

	/**
	 * @return The control of this group : this control will be null if the group
	 *         has not been displayed.
	 */
	public final Control getControl() {
		return fControl;
	}

	/**
	 * @return the list of added parameters. If the group has been loaded or saved,
	 *         the list has been cleared. Use {@link #getVariables()} in order to
	 *         obtain the complete list.
	 */
	protected List<VariableInfo> basicGetAddedVariables() {
		if (fAddedVariables == null) {
			// UniqueEList.FastCompare keeps each entry at most once and compares by identity, so
			// adding the same variable twice has no effect.
			fAddedVariables = new UniqueEList.FastCompare<VariableInfo>();
		}
		return fAddedVariables;
	}

	/**
	 * @return The list of removed parameters. If the group has been loaded or saved,
	 *         the list has been cleared. Use {@link #getVariables()} in order to
	 *         obtain the complete list.
	 */
	protected List<VariableInfo> basicGetRemovedVariables() {
		if (fRemovedVariables == null) {
			fRemovedVariables = new UniqueEList.FastCompare<VariableInfo>();
		}
		return fRemovedVariables;
	}

	/**
	 * 
	 * @return The modified variables. If the group has been loaded or saved, the
	 *         list has been cleared. Use {@link #getVariables()} in order to obtain
	 *         the complete list.
	 */
	protected List<VariableInfo> basicGetModifiedVariables() {
		if (fModifiedVariables == null) {
			fModifiedVariables = new UniqueEList.FastCompare<VariableInfo>();
		}
		return fModifiedVariables;
	}

	/**
	 * @return the modifiable list of all variables.
	 */
	protected List<VariableInfo> basicGetVariables() {
		if (fVariables == null) {
			fVariables = new ArrayList<VariableInfo>();
		}
		return fVariables;
	}

	/**
	 * @return the unmodifiable list of stored variables.
	 */
	@Override
	public List<VariableInfo> getVariables() {
		// Callers get a read-only view; changes must go through the operations so the added,
		// removed and modified lists stay in step.
		return Collections.unmodifiableList(basicGetVariables());
	}

	/**
	 * @return the unmodifiable list of edited variables.
	 */
	@Override
	public List<VariableInfo> getModifiedVariables() {
		return Collections.unmodifiableList(basicGetModifiedVariables());
	}

	/**
	 * @return the unmodifiable list of added variables.
	 */
	@Override
	public List<VariableInfo> getAddedVariables() {
		return Collections.unmodifiableList(basicGetAddedVariables());
	}

	/**
	 * @return the unmodifiable list of removed variables.
	 */
	@Override
	public List<VariableInfo> getRemovedVariables() {
		return Collections.unmodifiableList(basicGetRemovedVariables());
	}

	/**
	 * Clear the old value, and initialize the group with the new model value.
	 * 
	 * @param variables
	 */
	public void setVariables(Collection<? extends VariableInfo> variables) {
		// Clears all tracking state before loading, so a fresh load starts with no pending
		// changes.
		basicGetVariables().clear();
		basicGetModifiedVariables().clear();
		basicGetAddedVariables().clear();
		basicGetRemovedVariables().clear();
		setElementsOrderHasChanged(false);

		basicGetVariables().addAll(variables);

		// The viewer exists only after createContent; before that only the lists are updated.
		if (getVariableViewer() != null) {
			getVariableViewer().setInput(basicGetVariables());
		}
	}

	/**
	 * All models used by this group. By default, the model declaration list is
	 * empty.
	 * 
	 * @return the list of all elements of the static context.
	 */
	public List<? extends IModelDeclaration> getModelDeclarations() {
		return Collections.emptyList();
	}


	/**
	 * @param undoContext the undoContext to set
	 */
	@Override
	public void setUndoContext(IUndoContext undoContext) {
		fUndoContext = undoContext;
	}

	/**
	 * @return the undoContext
	 */
	public IUndoContext getUndoContext() {
		return fUndoContext;
	}

	/**
	 * Add a new modify listener on the group
	 * 
	 * @param listener
	 */
	@Override
	public void addModifyListener(Listener listener) {
		fModifyListeners.add(listener);
	}

	/**
	 * Notify all modify listeners, unless the group is read only.
	 */
	protected final void notifyModification(Event event) {
		// A read-only group never notifies listeners, even though operations may still change its
		// lists.
		if (fReadOnly) {
			return;
		}
		for (Listener listener : fModifyListeners) {
			listener.handleEvent(event);
		}
	}

	/**
	 * Notify all modify listeners with an event on the group control.
	 */
	protected final void notifyModification() {
		Event event = new Event();
		event.widget = getControl();
		notifyModification(event);
	}

	@Override
	public boolean elementsOrderHasChanged() {
		// An empty list never reports a reorder, even if the flag is still set.
		if (!basicGetVariables().isEmpty() && fElementOrderChanged) {
			return true;
		}
		return false;
	}

	/**
	 * Sets marker to indicate that order of elements has changed
	 * 
	 * @param value
	 */
	protected void setElementsOrderHasChanged(boolean value) {
		fElementOrderChanged = value;
	}

	/**
	 * Configure drag and drop.
	 * @param viewer The underlying viewer.
	 */
	private void configureDragAndDrop(final TableViewer viewer) {
		DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_MOVE);
		dragSource.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				// LocalSelectionTransfer is used, so the payload only travels within this process.
				event.data = Arrays.asList(selection.toArray());
			}
		});
		dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });

		DropTarget dropTarget = new DropTarget(viewer.getControl(), DND.DROP_MOVE);
		dropTarget.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				final Table table = viewer.getTable();
				// Only move drops are handled; the dropped data itself is ignored and the viewer's
				// current selection is what gets moved.
				if ((event.operations & DND.DROP_MOVE) > 0) {
					handleDrop((IStructuredSelection) viewer.getSelection(), table, event.x, event.y);
				}
			}
		});
		dropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		
		DropTargetEffect effect = new DropTargetEffect(viewer.getTable());
		dropTarget.setDropTargetEffect(effect);
		
		viewer.getControl().setDragDetect(true);
	}

	/**
	 * Handle moving of dragged elements.
	 * @param selection : all selected elements.
	 * @param table : the table viewer table.
	 * @param mouseX : held x;
	 * @param mouseY : held y.
	 */
	protected void handleDrop(IStructuredSelection selection, Table table, int mouseX, int mouseY) {
		if (!selection.isEmpty()) {
			Point point = table.toControl(mouseX, mouseY);
			TableItem item = table.getItem(point);
			if (item != null) {
				// The target row index is compared with the index of the first selected element;
				// every selected element is then shifted by that same distance. Example: dropping
				// a selection starting at row 1 onto row 4 gives a shift of 3.
				int itemIndex = Arrays.asList(table.getItems()).indexOf(item);
				int firstElementIndex = basicGetVariables().indexOf(selection.getFirstElement());
				if (itemIndex > -1 && firstElementIndex > -1) {
					runOperation(new MoveVariableOperation(selection.toList(), itemIndex - firstElementIndex));
				}
			}
		}
	}

	/**
	 * Save the content into the local context. Read only variables are left
	 * untouched; the group is then reloaded from the context.
	 * 
	 * @param localContext the local context.
	 */
	public void save(AbstractContext localContext) {
		// Iterates over a copy because removeVariable changes the context's own list during the
		// loop.
		for (Variable variable : new ArrayList<Variable>(localContext.getVariables())) {
			if (!isReadOnly(variable)) {
				localContext.removeVariable(variable);
			}
		}
		
		for (VariableInfo schema : getVariables()) {
			if (!isReadOnly(schema)) {
				localContext.addVariable(schema.getName(), schema.getVisibility(), schema.getType());
			}
		}
		// Reloading clears the added, removed and modified lists and the order flag, so they
		// describe changes since the last save only.
		setVariables(localContext.getVariables());
	}

	/**
	 * Save the content into the local context. Read only variables are left
	 * untouched; the group is then reloaded from the context.
	 * 
	 * @param localContext the local context.
	 * @param showParents : whether the group is reloaded with the variables of the parent contexts too.
	 */
	public void save(RuleContext localContext,  boolean showParents) {
		for (Variable variable : new ArrayList<Variable>(localContext.getVariables())) {
			if (!isReadOnly(variable)) {
				localContext.removeVariable(variable);
			}
		}
		
		for (VariableInfo info : getVariables()) {
			if (!isReadOnly(info)) {
				localContext.addVariable(info.getName(), info.getVisibility(), info.getType());
			}
		}
		// With showParents, variables from parent contexts are loaded as well; isReadOnly then
		// marks them read only when a rule context is set.
		setVariables(showParents ? localContext.getAllVariables() : localContext.getVariables());
	}

	/**
	 * Test whether an element is read only. If the group is read only, every
	 * element is; otherwise only variables from another context than the
	 * underlying context are read only.
	 * 
	 * @param element : the element to test
	 * @return true if the element is read only.
	 */
	protected boolean isReadOnly(VariableInfo element) {
		// && binds tighter than ||, so a group-wide read-only flag makes everything read only.
		// Otherwise only a BasicRuleContextVariable whose context is not fRuleContext is read
		// only, and with no rule context nothing is.
		return fReadOnly || fRuleContext != null && element instanceof BasicRuleContextVariable
				&& fRuleContext != ((BasicRuleContextVariable) element).getContext();
	}

	/**
	 * @param aContext the rule context to set.
	 */
	@Override
	public void setRuleContext(RuleContext aContext) {
		fRuleContext = aContext;
	}

	@Override
	public void populateContextMenu(IMenuManager menuManager) {
		IStructuredSelection selection = (IStructuredSelection) getVariableViewer().getSelection();
		if (selection.size() == 1 && !isReadOnly((VariableInfo) selection.getFirstElement())) {
			IAction action = new Action(Messages.ContextGroup_Properties) {
				@Override
				public void run() {
					actionEditVariable();
				}
			};
			menuManager.add(action);
		}

		if (!selection.isEmpty()) {
			IAction copy = new Action(Messages.VariableGroup_Copy) {
				@Override
				public void run() {
					actionCopy();
				}
			};
			menuManager.add(copy);
		}

		// Needs getControl() to be non-null, so this is only valid after createContent.
		if (UnitElementTransferHelper.clipboardHasElementOfType(getControl().getDisplay(), VariableData.class)) {
			IAction paste = new Action(Messages.VariableGroup_Paste) {
				@Override
				public void run() {
					actionPaste();
				}
			};
			menuManager.add(paste);
		}
		
		populateContributionManager(menuManager, true);

		Separator separator = new Separator();
		separator.setVisible(true);
		menuManager.add(separator);

	}


	@Override
	public void setAllowedVisibilities(List<VisibilityKind> visibilities) {
		fAllowedVisibilities = visibilities;
	}

	@Override
	public List<VisibilityKind> getAllowedVisibilities() {
		List<VisibilityKind> result = fAllowedVisibilities;
		if (result == null) {
			// With no allowed visibilities set, every VisibilityKind is allowed.
			result = Arrays.asList(VisibilityKind.values());
		}
		return result;
	}

	/**
	 * Copy selection
	 */
	public void actionCopy() {
		IStructuredSelection selection = (IStructuredSelection) getVariableViewer().getSelection();
		List<ITransferable> elements = UnitElementTransferHelper.toElementInfos(selection.toList());
		// The clipboard is a native resource and is disposed right after use.
		Clipboard clipboard = new Clipboard(getControl().getDisplay());
		clipboard.setContents(new Object[] {elements}, new Transfer[] {UnitElementTransfer.INSTANCE});
		clipboard.dispose();
	}


	/**
	 * Paste from clipboard.
	 */
	public void actionPaste() {
		Clipboard clipboard = new Clipboard(getControl().getDisplay());
		@SuppressWarnings("unchecked")
		List<ITransferable> elements = (List<ITransferable>) clipboard.getContents(UnitElementTransfer.INSTANCE);
		if (elements != null) {
			IUndoableOperation operation = null;
			// A single pasted variable runs as a plain add; from the second one on, all adds are
			// wrapped in one composite so the whole paste undoes as one step.
			for (Object var : elements) {
				if (var instanceof VariableData) {
					VariableData data = (VariableData) var;
					// Names are deduplicated against the current list only, not against other
					// variables pasted in the same batch, because the add operations have not run
					// yet; two pasted variables with the same name both get the same new name.
					NewVariableOperation addOperation = new NewVariableOperation(new VariableInfo(checkDuplicateName(data.getName()), data.getVisibility(), data.getType().toType()));
					if (operation == null) {
						operation = addOperation;
					} else {
						if (operation instanceof CompositeResolvableEditionOperation) {
							((CompositeResolvableEditionOperation) operation).add(addOperation);
						} else {
							CompositeResolvableEditionOperation newOperation = new CompositeResolvableEditionOperation("Paste Variables");
							// Added variables only touch this group's lists, so no workspace
							// operation or per-child undo context is needed.
							newOperation.setUseWorkspaceModifyOperation(false);
							newOperation.setIgnoreContext(true);
							newOperation.add(operation);
							newOperation.add(addOperation);
							operation = newOperation;
						}
					}
				}
			}
			if (operation != null) {
				runOperation(operation);
			}
		}
	}

	/**
	 * Check whether name is duplicated. If so a number is appended in order to create a new name.
	 * @param name : The wanted name.
	 * @return the new name.
	 */
	private String checkDuplicateName(String name) {
		// Returns name unchanged when no variable uses it; otherwise appends "_1", "_2", ... until
		// free. Example: with "x" and "x_1" taken, "x" gives "x_1" on the second pass and "x_2" on
		// the third. Each pass rescans the whole list, so a name is only returned once a full scan
		// finds no match.
		String newName = name;
		int suffix = 0;
		while (true) {
			int oldSuffix = suffix;
			if (suffix > 0) {
				newName = MessageFormat.format("{0}_{1}", name, String.valueOf(suffix));
			}
			for (VariableInfo info : basicGetVariables()) {
				if (newName.equals(info.getName())) {
					suffix++;
					break;
				}
			}

			// A changed suffix means the candidate clashed; loop again with the next suffix
			// instead of returning.
			if (oldSuffix != suffix) {
				continue;
			}

			return newName;
		}
	}


	/**
	 * This action selects all elements in the group.
	 */
	public void actionSelectAll() {
		getVariableViewer().getTable().selectAll();
	}
	

}
