/*
 * Shows an editable, ordered table of model declarations, built either as a plain composite or
 * inside a Forms section. Every change goes through an undoable operation: toolbar buttons, Delete
 * and Properties shortcuts, double-click and drag-and-drop all lead there. Each operation changes
 * the shared working list, and the modified and removed lists where relevant. It then re-sets or
 * refreshes the viewer input and notifies the registered modify listeners. setDeclarations wraps
 * the incoming declarations and clears all tracking; createContent must run before the add and
 * edit actions do anything. Read-only mode disables or skips every editing path and suppresses
 * notifications.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dialog.ModelDeclarationDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelDeclarationInfo;

public class ModelDeclarationGroup {
	
	/**
	 * Paints each declaration as one styled cell of the form metamodel, separator, model ID,
	 * optional direction; the ILabelProvider methods give a plain icon and text for other
	 * consumers.
	 */
	public static class DeclarationLabelProvider extends StyledCellLabelProvider implements ILabelProvider {
		
		/**
		 * Builds one StyledString and passes both its text and its style ranges to the cell. The
		 * ranges are offsets into that same string, so both must come from str. For example,
		 * metamodel "A", model ID "m" and a direction give gray "A", plain " - m", then the
		 * direction in green parentheses.
		 */
		protected void doUpdate(IModelDeclaration declaration, ViewerCell cell) {
			cell.setImage(ImageUtils.getMetaObjectImage());
			StyledString str = new StyledString();
			
			// A null or empty metamodel ID, as Strings.isEmpty decides, is replaced by a red
			// placeholder. The model ID below is only checked for null.
			if (!Strings.isEmpty(declaration.getMetaModelID())){
				str.append(declaration.getMetaModelID(), METAMODEL_STYLE);
			}
			else{
				str.append("<missing metamodel ID>", ERROR_STYLE);
			}
			
			// The separator is always appended unstyled, even when one or both sides are
			// placeholders.
			str.append(" - ");
			if (declaration.getModelID() != null)
				str.append(declaration.getModelID().getID());
			else
				str.append("<missing model ID>", ERROR_STYLE);
			
			// The direction segment is simply omitted when null; unlike the IDs, it gets no
			// placeholder.
			if (declaration.getDirection() != null)
				str.append(MessageFormat.format(" ({0})", declaration.getDirection()),DIRECTION_STYLE);
			
			cell.setText(str.toString());
			cell.setStyleRanges(str.getStyleRanges());
			cell.setFont(TransformationViewHelper.getFontElement());
		}

		/*
		 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
		 */
		@Override
		public void update(ViewerCell cell) {
			// The cast requires every element of the viewer input to be an IModelDeclaration.
			IModelDeclaration declaration = (IModelDeclaration) cell.getElement();
			doUpdate(declaration, cell);
		}

		/*
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		@Override
		public Image getImage(Object element) {
			Image icon = null;
			// Elements of any other type get no image (null).
			if (element instanceof IModelDeclaration){
				icon = ImageUtils.getMetaObjectImage();
			}
			return icon;
		}

		/*
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element) {
			String text = null;
			// Returns null for non-declarations and for declarations without a model ID.
			if (element instanceof IModelDeclaration && ((IModelDeclaration) element).getModelID() != null){
				text = ((IModelDeclaration) element).getModelID().getID();
			}
			return text;
		}
		
	}
	
	/**
	 * Each styler looks up a system color from the default Display when the text is styled, so no
	 * Color objects are created or need disposing here.
	 */
	protected static final StyledString.Styler METAMODEL_STYLE = new StyledString.Styler(){

		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);			
		}
	};
	
	protected static final StyledString.Styler ERROR_STYLE = new StyledString.Styler(){

		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);			
		}
	};
	
	protected static final StyledString.Styler DIRECTION_STYLE = new StyledString.Styler(){

		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);			
		}
	};

	/**
	 * Created in createContent; null before that, which getViewer passes on.
	 */
	private TableViewer fDeclarationViewer;
	/**
	 * Working list shown by the viewer and changed in place by every operation; created lazily by
	 * basicGetDeclarations.
	 */
	private List<ModelDeclarationInfo> fDeclarations;
	private Control fControl;
	/**
	 * Declarations edited through the dialog; a unique list, so repeated edits record an entry
	 * once.
	 */
	private List<ModelDeclarationInfo> fModifiedDeclarations;
	/**
	 * Declarations removed by an operation; cleared by setDeclarations.
	 */
	private List<ModelDeclarationInfo> fRemovedDeclarations;
	/**
	 * Optional context added to each operation in runOperation; null means no context is added.
	 */
	private IUndoContext fUndoContext;
	/**
	 * Copy-on-write so a listener can register further listeners while a notification is
	 * iterating.
	 */
	private final List<Listener> fModifyListeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Set when a move actually changes the order and reset only by setDeclarations; undoing a move
	 * leaves it set.
	 */
	private boolean fElementsOrderChanged;
	private final boolean fReadOnly;

	public ModelDeclarationGroup(boolean readOnly) {
		fReadOnly = readOnly;
	}

	public ModelDeclarationGroup() {
		this(false);
	}

	public Control createContent(Composite parent) {
		return createContent(parent, null);
	}

	/**
	 * A null toolkit gives the plain layout, otherwise a titled Section. fControl must be assigned
	 * before createShortCuts, which binds the shortcuts to it.
	 */
	public Control createContent(Composite parent, FormToolkit toolkit) {
		if(toolkit == null)
			fControl = createBasicContent(parent);
		else
			fControl = createFormContent(parent, toolkit);
		
		createShortCuts();
		
		return fControl;
	}
	
	/**
	 * Binds the Delete and Properties commands on the control to removing and editing
	 * declarations; nothing is bound in read-only mode.
	 */
	private void createShortCuts(){
		if (!fReadOnly) {
			ViewUtils.overrideShortcut(fControl, ActionFactory.DELETE.getCommandId(), new Action(){
				/*
				 * @see org.eclipse.jface.action.Action#run()
				 */
				public void run() {
					actionRemoveDeclarations();
				}
			}, false);
			
			ViewUtils.overrideShortcut(fControl, ActionFactory.PROPERTIES.getCommandId(), new Action(){
				/*
				 * @see org.eclipse.jface.action.Action#run()
				 */
				public void run() {
					actionEditDeclaration();
				}
			}, false);
		}
	}
	
	/**
	 * The toolbar becomes the section's text client only when editable. TableColumnLayout with the
	 * single weight-100 column set in configureViewer makes the column span the table width.
	 */
	private Control createFormContent(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.ModelDeclarationGroup_ModelDeclarations);
		if (!fReadOnly) {
			ToolBar toolBar = new ToolBar(section, SWT.FLAT );
			ToolBarManager tbManager = new ToolBarManager(toolBar);
			populateToolBar(tbManager);
			
			toolkit.adapt(toolBar, true, true);
			section.setTextClient(toolBar);
		}
		Composite tableContainer = toolkit.createComposite(section);
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);
		Table table = toolkit.createTable(tableContainer, SWT.FULL_SELECTION | SWT.MULTI);
		fDeclarationViewer = new TableViewer(table);
		configureViewer(fDeclarationViewer, tableLayout);
		section.setClient(tableContainer);
		return section;
	}

	/**
	 * Two-column grid: the table grabs all free space in the first cell and a vertical toolbar
	 * sits beside it. The toolbar is built even when read-only, with every action disabled.
	 */
	private Control createBasicContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		fDeclarationViewer = new TableViewer(container);
		fDeclarationViewer.getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		configureViewer(fDeclarationViewer, null);
		ToolBar toolBar = new ToolBar(container, SWT.VERTICAL | SWT.FLAT);
		ToolBarManager tbManager = new ToolBarManager(toolBar);
		populateToolBar(tbManager);		
		return container;
	}

	/**
	 * Adds add, remove, up and down actions in that order, each disabled in read-only mode.
	 * update(true) forces the tool items to be created from the manager's contributions.
	 */
	private void populateToolBar(ToolBarManager manager) {
		IAction action = new Action() {
			public void run() {
				actionAddDeclaration();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/add.gif"));
		manager.add(action);
		action.setToolTipText(Messages.ModelDeclarationGroup_AddDeclaration);		
		action.setEnabled(!fReadOnly);

		action = new Action() {
			public void run() {
				actionRemoveDeclarations();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/delete_obj.gif"));
		manager.add(action);
		action.setToolTipText(Messages.ModelDeclarationGroup_RemoveSelectedDeclarations);
		action.setEnabled(!fReadOnly);
		
		action = new Action() {
			public void run() {
				actionDeclarationsUp();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/arrow_up.gif"));
		manager.add(action);
		action.setText(Messages.ModelDeclarationGroup_MoveDeclarationsUp);
		action.setEnabled(!fReadOnly);
		
		action = new Action() {
			public void run() {
				actionDeclarationsDown();
			}
		};
		action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/arrow_down.gif"));
		manager.add(action);
		action.setToolTipText(Messages.ModelDeclarationGroup_MoveDeclarationsDown);
		action.setEnabled(!fReadOnly);
		manager.update(true);
	}

	/**
	 * Without an argument, the operation opens the new-declaration dialog on first execute.
	 */
	public void actionAddDeclaration() {
		if (getControl() != null && !fReadOnly)
			runOperation(new NewDeclarationOperation());
	}
	
	/**
	 * Adds the given declaration directly, with no dialog.
	 */
	public void actionAddDeclaration(ModelDeclarationInfo info) {
		if (getControl() != null && !fReadOnly)
			runOperation(new NewDeclarationOperation(info));
	}

	/**
	 * Acts only when exactly one row is selected; double-click and the Properties shortcut also
	 * land here.
	 */
	public void actionEditDeclaration() {
		if (getControl() != null && !fReadOnly) {
			IStructuredSelection selection = (IStructuredSelection) fDeclarationViewer.getSelection();
			if (selection.size() == 1) {
				runOperation(new EditDeclarationOperation((ModelDeclarationInfo) selection.getFirstElement()));
			}
		}
	}

	/**
	 * The selection list is copied by the operation, so later selection changes do not affect undo
	 * or redo.
	 */
	public void actionRemoveDeclarations() {
		IStructuredSelection selection = (IStructuredSelection) fDeclarationViewer.getSelection();
		if (!selection.isEmpty() && !fReadOnly) {
			runOperation(new RemoveDeclarationOperation(selection.toList()));
		}
	}
	
	/**
	 * A shift of -1 moves each selected row one place up.
	 */
	public void actionDeclarationsUp() {
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		if (!selection.isEmpty() && !fReadOnly) {
			runOperation(new MoveDeclarationOperation(selection.toList(), -1));
		}
	}

	/**
	 * A shift of +1 moves each selected row one place down.
	 */
	public void actionDeclarationsDown() {
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		if (!selection.isEmpty() && !fReadOnly) {
			runOperation(new MoveDeclarationOperation(selection.toList(), 1));
		}
	}

	// --- abstract operations
	abstract class AbstractGroupOperation extends AbstractOperation {

		public AbstractGroupOperation(String label) {
			super(label);
		}

		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canExecute()
		 */
		public boolean canExecute() {
			// Execute, undo and redo are all allowed only while the control exists and is not
			// disposed, so history entries go inert once the widget is gone.
			if (getControl() != null && !getControl().isDisposed())
				return true;
			else
				return false;
		}

		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canRedo()
		 */
		public boolean canRedo() {
			return canExecute();
		}

		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canUndo()
		 */
		public boolean canUndo() {
			return canExecute();
		}
	}

	// --- all operations

	class NewDeclarationOperation extends AbstractGroupOperation {
		/**
		 * Filled at construction or by the first execute from the dialog, so redo re-adds the same
		 * instance without reopening the dialog.
		 */
		private ModelDeclarationInfo fAddedDeclaration;

		public NewDeclarationOperation(ModelDeclarationInfo toAdd) {
			super(Messages.ModelDeclarationGroup_AddDeclaration);
			fAddedDeclaration = toAdd;
		}

		public NewDeclarationOperation() {
			super(Messages.ModelDeclarationGroup_AddDeclaration);
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			IStatus status = Status.OK_STATUS;
			ModelDeclarationInfo declaration = fAddedDeclaration;
			// A null result from the dialog leaves every list unchanged, yet the operation still
			// reports OK.
			if (declaration == null)
				declaration = ModelDeclarationDialog.openNew(getControl().getShell());

			if (declaration != null) {
				fAddedDeclaration = declaration;
				basicGetDeclarations().add(declaration);
				// Re-adding an instance that is pending removal cancels that removal; the removed
				// list compares by identity.
				basicGetRemovedDeclarations().remove(declaration);
				// Re-setting the input to the same list makes the viewer rebuild its rows from the
				// updated contents.
				getViewer().setInput(basicGetDeclarations());
				notifyModification();
			}

			return status;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (fAddedDeclaration != null) {
				basicGetDeclarations().remove(fAddedDeclaration);
				// Undo records the instance as removed, whether or not it had an original
				// declaration.
				basicGetRemovedDeclarations().add(fAddedDeclaration);
				getViewer().setInput(basicGetDeclarations());
				notifyModification();
			}
			return Status.OK_STATUS;
		}
	}

	class RemoveDeclarationOperation extends AbstractGroupOperation {
		private final List<ModelDeclarationInfo> fCandidates;
		/**
		 * Each candidate's position is captured when the operation is built, before anything is
		 * removed, so undo can put it back in place.
		 */
		private final Map<ModelDeclarationInfo, Integer> fIndexes;

		public RemoveDeclarationOperation(List<? extends ModelDeclarationInfo> toMove) {
			super(Messages.ModelDeclarationGroup_RemoveSelectedDeclarations);
			fCandidates = new ArrayList<ModelDeclarationInfo>(toMove);
			fIndexes = new HashMap<ModelDeclarationInfo, Integer>();
			for (ModelDeclarationInfo info : fCandidates) {
				fIndexes.put(info, basicGetDeclarations().indexOf(info));
			}
		}

		/**
		 * Only declarations with an original declaration are recorded as removed; ones added in
		 * this session just disappear from the working list.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (ModelDeclarationInfo declaration : fCandidates) {
				if (declaration.getOriginalDeclaration() != null)
					basicGetRemovedDeclarations().add(declaration);
				basicGetDeclarations().remove(declaration);
			}
			getViewer().setInput(basicGetDeclarations());
			notifyModification();
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		/**
		 * Reinserts candidates in their stored order at their stored indexes. For example,
		 * removing b (index 1) and d (index 3) from [a,b,c,d] leaves [a,c]. Undo then inserts b at
		 * 1, giving [a,b,c], and d at 3, giving [a,b,c,d]. A candidate with no stored index is
		 * appended.
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (ModelDeclarationInfo variable : fCandidates) {
				basicGetRemovedDeclarations().remove(variable);
				Integer index = fIndexes.get(variable);
				if (index != null) {
					basicGetDeclarations().add(index, variable);
				} else {
					basicGetDeclarations().add(variable);
				}
			}
			getViewer().setInput(basicGetDeclarations());
			notifyModification();
			return Status.OK_STATUS;
		}
	}

	class EditDeclarationOperation extends AbstractGroupOperation {
		private final ModelDeclarationInfo fToEdit;
		/**
		 * Snapshot of the values at construction time, which undo restores.
		 */
		private final ModelDeclarationInfo fOriginalDeclaration;
		/**
		 * Whether the declaration was already in the modified list before this edit, so undo keeps
		 * it marked in that case.
		 */
		private boolean fWasModified;

		public EditDeclarationOperation(ModelDeclarationInfo declaration) {
			super(Messages.ModelDeclarationGroup_EditDeclaration);
			fToEdit = declaration;
			fOriginalDeclaration = new ModelDeclarationInfo(declaration.getMetaModelID(), declaration.getModelID(),declaration.getDirection());
		}

		/**
		 * The dialog edits a copy, and only a copy that differs by equals is written back field by
		 * field. The same instance therefore keeps its place in every list. Redo calls this again
		 * and so reopens the dialog.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			IStatus status = Status.OK_STATUS;
			ModelDeclarationInfo copy = new ModelDeclarationInfo(fToEdit.getMetaModelID(),fToEdit.getModelID(),fToEdit.getDirection());
			ModelDeclarationDialog.openEdit(getControl().getShell(), copy);
			if (!copy.equals(fToEdit)) {
				fToEdit.setMetaModelID(copy.getMetaModelID());
				fToEdit.setModelID(copy.getModelID());
				fToEdit.setDirection(copy.getDirection());
				// Read before the add below, since the add marks the entry and would hide its
				// earlier state.
				fWasModified = basicGetModifiedDeclarations().contains(fToEdit);
				basicGetModifiedDeclarations().add(fToEdit);
				getViewer().refresh(true);
				notifyModification();
			}
			return status;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			// Compares with the construction-time snapshot; if the values already match, undo
			// changes nothing and sends no notification.
			if (!fOriginalDeclaration.equals(fToEdit)) {
				fToEdit.setMetaModelID(fOriginalDeclaration.getMetaModelID());
				fToEdit.setModelID(fOriginalDeclaration.getModelID());
				fToEdit.setDirection(fOriginalDeclaration.getDirection());
				// Undo drops the declaration from the modified list unless an earlier edit had
				// marked it too.
				if (!fWasModified)
					basicGetModifiedDeclarations().remove(fToEdit);
				getViewer().refresh(true);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}

	class MoveDeclarationOperation extends AbstractGroupOperation {
		/**
		 * Signed row offset: negative moves up, positive down, and a drop can give any size.
		 */
		private final int fShift;
		private final List<ModelDeclarationInfo> fCandidates;
		/**
		 * Candidates that actually moved in the last execute; undo reverses only these.
		 */
		private final List<ModelDeclarationInfo> fMoved = new ArrayList<ModelDeclarationInfo>();

		public MoveDeclarationOperation(List<? extends ModelDeclarationInfo> toMove, int shift) {
			super(shift < 0 ? Messages.ModelDeclarationGroup_MoveDeclarationsUp
					: Messages.ModelDeclarationGroup_MoveDeclarationsDown);
			fShift = shift;
			fCandidates = new ArrayList<ModelDeclarationInfo>(toMove);
		}

		/**
		 * Each candidate is moved by fShift in turn, and one whose target falls outside the list
		 * is skipped on its own. Moving down reverses the order so the lower rows move first. For
		 * example, moving a and b down in [a,b,c]: b goes from 1 to 2, giving [a,c,b], then a from
		 * 0 to 1, giving [c,a,b]. In selection order, a would swap with b and b would swap back,
		 * so nothing would move.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<ModelDeclarationInfo> newDeclarations = basicGetDeclarations();
			boolean changed = false;
			List<ModelDeclarationInfo> ordered = new ArrayList<ModelDeclarationInfo>(fCandidates);
			if (fShift > 0)
				Collections.reverse(ordered);
			fMoved.clear();
			for (ModelDeclarationInfo declaration : ordered) {
				int index = newDeclarations.indexOf(declaration);
				int newIndex = index + fShift;
				// For example, moving the last row down by 1 gives an index equal to size, so that
				// row stays put.
				if (newIndex > -1 && newIndex < newDeclarations.size()) {
					changed = true;
					fMoved.add(declaration);
					newDeclarations.remove(index);
					newDeclarations.add(newIndex, declaration);
				}
			}

			if (changed){
				// The order flag and the notification happen only when at least one candidate
				// moved.
				setElementsOrderHasChanged(changed);
				getViewer().setInput(newDeclarations);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<ModelDeclarationInfo> newDeclarations = basicGetDeclarations();
			boolean changed = false;
			// Reversing fMoved restores the last-moved row first. After [c,a,b] above, fMoved is
			// [b,a]: a goes from 1 to 0, giving [a,c,b], then b from 2 to 1, giving [a,b,c].
			List<ModelDeclarationInfo> moved = new ArrayList<ModelDeclarationInfo>(fMoved);
			Collections.reverse(moved);
			for (ModelDeclarationInfo declaration : moved) {
				int index = newDeclarations.indexOf(declaration);
				// Undo applies the opposite shift to each moved candidate in reverse order, using
				// its current index rather than one stored at execute time.
				int newIndex = index - fShift;
				if (newIndex > -1 && newIndex < newDeclarations.size()) {
					changed = true;
					newDeclarations.remove(index);
					newDeclarations.add(newIndex, declaration);
				}
			}
			if (changed){				
				getViewer().setInput(newDeclarations);
				notifyModification();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * One left-aligned column drawn by DeclarationLabelProvider. Column weight data is set only in
	 * the form layout, since only there is a TableColumnLayout supplied. The input is the live
	 * working list, so in-place changes show once the input is re-set or refreshed.
	 */
	private void configureViewer(TableViewer viewer, TableColumnLayout layout) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		viewerColumn.setLabelProvider(new DeclarationLabelProvider());
		if (layout != null)
			layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));

		viewer.getTable().setLinesVisible(false);
		viewer.getTable().setHeaderVisible(false);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.addDoubleClickListener(new IDoubleClickListener(){
			/*
			 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
			 */
			@Override
			public void doubleClick(DoubleClickEvent event) {
				actionEditDeclaration();				
			}
		});
		viewer.setInput(basicGetDeclarations());
		
		// Drag-and-drop reordering is installed only when editable.
		if (!fReadOnly) configureDragAndDrop(viewer);
	}

	/**
	 * Null until createContent has run.
	 */
	public final TableViewer getViewer() {
		return fDeclarationViewer;
	}

	/**
	 * Unmodifiable views of the live lists, so they show later changes but cannot be changed
	 * through them.
	 */
	public final List<ModelDeclarationInfo> getDeclarations() {
		return Collections.unmodifiableList(basicGetDeclarations());
	}

	public final List<ModelDeclarationInfo> getModifiedDeclarations() {
		return Collections.unmodifiableList(basicGetModifiedDeclarations());
	}

	public final List<ModelDeclarationInfo> getRemovedDeclarations() {
		return Collections.unmodifiableList(basicGetRemovedDeclarations());
	}

	/**
	 * Clears the working, modified and removed lists and the order flag, then wraps each incoming
	 * declaration in a new ModelDeclarationInfo. The viewer is updated only if it exists;
	 * otherwise configureViewer picks the list up later. Listeners are not notified.
	 */
	public final void setDeclarations(List<? extends IModelDeclaration> declarations) {
		List<ModelDeclarationInfo> internalDecl = basicGetDeclarations();
		internalDecl.clear();
		basicGetModifiedDeclarations().clear();
		basicGetRemovedDeclarations().clear();
		setElementsOrderHasChanged(false);
		
		for (IModelDeclaration declaration : declarations) {
			internalDecl.add(new ModelDeclarationInfo(declaration));
		}
		
		if (fDeclarationViewer != null)
			fDeclarationViewer.setInput(internalDecl);
	}

	/**
	 * Lazily created so callers can use the lists before setDeclarations or createContent.
	 */
	protected List<ModelDeclarationInfo> basicGetDeclarations() {
		if (fDeclarations == null)
			fDeclarations = new ArrayList<ModelDeclarationInfo>();
		return fDeclarations;
	}

	/**
	 * UniqueEList.FastCompare ignores duplicate adds and compares elements by identity rather than
	 * equals.
	 */
	protected List<ModelDeclarationInfo> basicGetModifiedDeclarations() {
		if (fModifiedDeclarations == null)
			fModifiedDeclarations = new UniqueEList.FastCompare<ModelDeclarationInfo>();
		return fModifiedDeclarations;
	}

	protected List<ModelDeclarationInfo> basicGetRemovedDeclarations() {
		if (fRemovedDeclarations == null)
			fRemovedDeclarations = new UniqueEList.FastCompare<ModelDeclarationInfo>();
		return fRemovedDeclarations;
	}

	public void setUndoContext(IUndoContext undoContext) {
		fUndoContext = undoContext;
	}

	public IUndoContext getUndoContext() {
		return fUndoContext;
	}

	public void addModifyListener(Listener listener){
		fModifyListeners.add(listener);
	}

	/**
	 * Iterates a snapshot of the copy-on-write list, so listeners added during delivery are not
	 * called for this event.
	 */
	protected final void notifyModification(Event event){
		for (Listener listener : fModifyListeners) {
			listener.handleEvent(event);
		}
	}
	
	/**
	 * Skipped in read-only mode; the event carries the group's control as its widget.
	 */
	protected final void notifyModification(){
		if(!fReadOnly){
			Event event = new Event();
			event.widget = getControl();
			notifyModification(event);
		}
	}
	
	public Control getControl() {
		return fControl;
	}

	/**
	 * Adds the undo context when one is set; an ExecutionException is logged to the plugin log
	 * instead of being thrown to the caller.
	 */
	private void runOperation(IUndoableOperation operation) {
		if (getUndoContext() != null)
			operation.addContext(getUndoContext());
		try {
			ViewUtils.runUndoableOperation(operation, null, null);
		} catch (ExecutionException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
	}
	
	/**
	 * An empty list always reports no order change, even if the flag is still set from earlier
	 * moves.
	 */
	public boolean elementsOrderHasChanged(){
		if (!basicGetDeclarations().isEmpty() && fElementsOrderChanged)
			return true;
		
		return false;
	}
	
	protected void setElementsOrderHasChanged(boolean value){
		fElementsOrderChanged = value;
	}

	/**
	 * Drag source and drop target are both this table, using local selection transfer and move
	 * operations only.
	 */
	private void configureDragAndDrop(final TableViewer viewer) {
		DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		dragSource.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				// Supplies the viewer's selection as the drag data.
				event.data = viewer.getSelection();
			}
		});
		DropTarget dropTarget = new DropTarget(viewer.getControl(), DND.DROP_MOVE);
		dropTarget.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				Table table = viewer.getTable();
				// The drop uses this viewer's current selection rather than the transferred data,
				// and only when a move is among the allowed operations.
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
	 * Moves the selected declarations so that the first one lands on the row under the drop point.
	 */
	protected void handleDrop(IStructuredSelection selection, Table table, int mouseX,int mouseY) {

		if (!selection.isEmpty()) {
			// DropTargetEvent x and y are display coordinates, so they are converted to table
			// coordinates before finding the row under the pointer.
			Point point = table.toControl(mouseX, mouseY);
			TableItem item = table.getItem(point);
			if (item != null) {
				// Row index in the table, which matches the list index because the viewer shows
				// the list in order without sorting.
				int itemIndex = Arrays.asList(table.getItems()).indexOf(item);
				int firstElementIndex = basicGetDeclarations().indexOf(selection.getFirstElement());
				if (itemIndex > -1 && firstElementIndex > -1) {
					// All selected rows shift by the same offset. For example, a first selected
					// row at 1 dropped on row 4 gives a shift of 3, and any row whose target would
					// pass the end stays where it is.
					runOperation(new MoveDeclarationOperation(selection.toList(), itemIndex - firstElementIndex));
				}
			}
		}
	}

}
