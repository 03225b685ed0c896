/*
 * Builds an editable table of scenario steps (model loads, rule-set calls, model writes) and keeps
 * the ordered step list with side lists that track which steps were added, removed or modified.
 * Each user gesture (toolbar, context menu, shortcut, double-click, drag and drop) wraps its
 * change in an undoable operation passed to runOperation. Each operation mutates the shared lists,
 * resets or refreshes the table viewer and notifies the modify listeners. createContent must run
 * before these actions, because the operations need the control and viewer it creates.
 * setScenarioElements loads a fresh step list and clears all change tracking.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.dialog.ScenarioRuleSetCallSelectionDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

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
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.ScenarioElementInfo;
import scriptor.trans.rules.ScenarioIOElement;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioRuleSetCall;
import scriptor.trans.rules.ScenarioWriteModel;

/**
 * Every operation works on this instance's lists and viewer; fReadOnly, fixed at construction,
 * removes the editing actions, shortcuts and modification notifications.
 */
public class ScenarioElementGroup {

	/**
	 * Draws each row as the kind image plus a single styled text run: dark gray for steps of a
	 * read-only scenario, red placeholder text when no label text can be built, default style
	 * otherwise.
	 */
	class ScenarioElementLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

		@Override
		public void update(ViewerCell cell) {
			
			ScenarioElementInfo scenarioElement = (ScenarioElementInfo) cell.getElement();

			cell.setImage(getImage(scenarioElement));

			boolean readonly = isReadOnly(scenarioElement);

			StyledString str = new StyledString();
			String name = getText(scenarioElement);

			// getText yields an empty string for a step that is neither a load nor a write and has
			// no model ID or called rule set, such as a rule-set call whose rule set is null.
			if (Strings.isEmpty(name)) {
				str.append("<missing name>", ScenarioElementGroup.ERROR_STYLE); //$NON-NLS-1$
			} else {
				if (readonly) {
					str.append(name, ScenarioElementGroup.READONLY_STYLE);
				} else {
					str.append(name);
				}
			}

			// Text and style ranges come from the same StyledString, so the ranges line up with
			// the characters they color.
			cell.setText(str.toString());
			cell.setStyleRanges(str.getStyleRanges());

			cell.setFont(TransformationViewHelper.getFontElement());
		}

		public Image getImage(Object element) {
			return TransformationImageUtils.getKindImage(((ScenarioElementInfo) element).getKind());
		}

		/**
		 * Builds the label in up to three pieces: a load or write prefix chosen by kind, then a
		 * space and the model ID when present, then the call message, a space and the rule-set
		 * name when a rule set is called. For example, a load step with model ID M becomes the
		 * load message followed by " M".
		 */
		public String getText(Object element) {
			
			ScenarioElementInfo info = (ScenarioElementInfo) element;
			
			StringBuilder text = new StringBuilder();
		
			if (ScenarioLoadModel.kind().equals(info.getKind())) {
				text.append(Messages.ScenarioElementGroup_Load);
			} 
			else if (ScenarioWriteModel.kind().equals(info.getKind())) {
				text.append(Messages.ScenarioElementGroup_Write);
			}

			if (info.getModelID() != null) {
				text.append(' ');
				text.append(info.getModelID());
			}
			
			if (info.getCalledRuleSet() != null) {
				text.append(Messages.ScenarioElementGroup_Call);
				text.append(' ');
				text.append(info.getCalledRuleSet().getName());
			}

			return text.toString();
		}
		
	}

	/**
	 * Execute, undo and redo are only allowed while the group's control exists and is not
	 * disposed, so operations left in the history become unavailable after the widget is gone.
	 */
	abstract class AbstractGroupOperation extends AbstractOperation {
		
		public AbstractGroupOperation(String label) {
			super(label);
		}
		
		public boolean canExecute() {
			if (getControl() != null && !getControl().isDisposed()) {
				return true;
			}
			return false;
		}

		public boolean canRedo() {
			return canExecute();
		}

		public boolean canUndo() {
			return canExecute();
		}
		
	}

	class NewScenarioElementOperation extends AbstractGroupOperation {
		
		/**
		 * The step this operation added; undo takes it out again. The constructor taking an info
		 * presets it, and execute replaces it only when the dialogs produce a new step.
		 */
		private ScenarioElementInfo fAddedScenarioElement;

		public NewScenarioElementOperation(ScenarioElementInfo info) {
			this();
			fAddedScenarioElement = info;
		}
		
		public NewScenarioElementOperation() {
			super(Messages.ScenarioElementGroup_AddStep);
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			IStatus status = Status.OK_STATUS;
			
			String kind = null;
			
			// Step creation is interactive: the user first picks one of the three kinds, then a
			// model ID or a rule-set call, and the step is appended only if both choices complete.
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(getControl().getShell(),
					new LabelProvider() {
						public Image getImage(Object element) {
							return TransformationImageUtils.getKindImage((String) element); 
						};
					});
			dialog.setBlockOnOpen(true);
			dialog.setAllowDuplicates(false);
			dialog.setMultipleSelection(false);
			dialog.setElements(new Object[] { ScenarioLoadModel.kind(), ScenarioRuleSetCall.kind(), ScenarioWriteModel.kind() });
			dialog.setTitle(Messages.ScenarioElementGroup_New);
			dialog.setMessage(Messages.ScenarioElementGroup_SelectTheTypeOfObjectToCreate);

			// The flag lives in a one-element array so it can be handed to selectModelID, which
			// takes a boolean array argument, and read back afterwards.
			final boolean[] canceled = new boolean[1];
			int result = dialog.open();
			if (result == Window.OK) {
				Object[] res = dialog.getResult();
				// Confirming the dialog with an empty result leaves kind null, so neither branch
				// below matches and nothing is added.
				if (res.length > 0) {
					kind = (String) res[0];
				}
			} else {
				canceled[0] = true;
			}

			ModelID modelID = null;
			RuleSet calledRuleSet = null;
			// Load and write steps carry no mapping, so they keep this empty default.
			List<ModelID> mapping = Collections.emptyList();				
			
			if (!canceled[0] && (ScenarioWriteModel.kind().equals(kind) || ScenarioLoadModel.kind().equals(kind))) {
				modelID = TransformationViewHelper.selectModelID(getControl().getShell(), null, getAvailableModelIDs(), kind, canceled);
			} 
			else
			if (!canceled[0] && ScenarioRuleSetCall.kind().equals(kind)) {
				ScenarioRuleSetCallSelectionDialog.Result rsResult = ScenarioRuleSetCallSelectionDialog.openNew(getControl().getShell(), getCallableRuleSets(), getModelDeclarations());
				if (rsResult == null) {
					canceled[0] = true;
				}
				else {
					calledRuleSet = rsResult.getResultSet();
					mapping = rsResult.getMapping();
				}
			}
			
			// A step is created only when nothing was canceled and either a model ID or a rule set
			// was chosen.
			if (!canceled[0] && (modelID != null || calledRuleSet != null)) {
				fAddedScenarioElement = new ScenarioElementInfo(kind, modelID, calledRuleSet, null, mapping);
				// The new step is recorded as added, appended at the end of the step list, and
				// kept out of the removed list.
				basicGetAddedScenarioElements().add(fAddedScenarioElement);
				basicGetScenarioElements().add(fAddedScenarioElement);
				basicGetRemovedScenarioElements().remove(fAddedScenarioElement);
				// The viewer input is the live step list itself; setting it again rebuilds the
				// rows so the appended step appears.
				getScenarioElementViewer().setInput(basicGetScenarioElements());
				notifyModification();
			}
			
			return status;
		}

		/**
		 * Redo runs execute again, which reopens the dialogs instead of replaying the stored step.
		 */
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		/**
		 * Undo moves the step out of the step and added lists into the removed list, the reverse
		 * of execute.
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (fAddedScenarioElement != null) {
				basicGetScenarioElements().remove(fAddedScenarioElement);
				basicGetAddedScenarioElements().remove(fAddedScenarioElement);
				basicGetRemovedScenarioElements().add(fAddedScenarioElement);
				getScenarioElementViewer().setInput(basicGetScenarioElements());
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Removes a fixed set of steps; each step's position is captured when the operation is built
	 * so undo can put it back where it was.
	 */
	class RemoveScenarioElementOperation extends AbstractGroupOperation {

		private final List<ScenarioElementInfo> fCandidates;
		private final Map<ScenarioElementInfo, Integer> fIndexes;

		public RemoveScenarioElementOperation(List<ScenarioElementInfo> toMove) {
			super(Messages.ScenarioElementGroup_RemoveSelectedSteps);
			fCandidates = new ArrayList<ScenarioElementInfo>(toMove);
			fIndexes = new HashMap<ScenarioElementInfo, Integer>();
			for (ScenarioElementInfo info : fCandidates) {
				// Indexes are taken from the step list as it stands at construction, before
				// execute removes anything.
				fIndexes.put(info, basicGetScenarioElements().indexOf(info));
			}
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (ScenarioElementInfo scenarioElement : fCandidates) {
				basicGetRemovedScenarioElements().add(scenarioElement);
				basicGetScenarioElements().remove(scenarioElement);
			}
			getScenarioElementViewer().setInput(basicGetScenarioElements());
			notifyModification();
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			// Steps are reinserted in candidate order at their stored indexes. For example,
			// candidates B (index 1) and D (index 3) removed from [A,B,C,D] leave [A,C];
			// reinserting B at 1 gives [A,B,C], then D at 3 gives [A,B,C,D].
			for (ScenarioElementInfo scenarioElement : fCandidates) {
				basicGetRemovedScenarioElements().remove(scenarioElement);
				Integer index = fIndexes.get(scenarioElement);
				// A step with no stored index is appended at the end.
				if (index != null) {
					basicGetScenarioElements().add(index, scenarioElement);
				} else {
					basicGetScenarioElements().add(scenarioElement);
				}
			}
			getScenarioElementViewer().setInput(basicGetScenarioElements());
			notifyModification();
			return Status.OK_STATUS;
		}

	}

	/**
	 * Load and write steps get a new model ID; other steps reopen the rule-set call dialog to
	 * change the called rule set and its mapping. fModelID keeps the chosen ID so redo reapplies
	 * it without a dialog, and fOldModelID keeps the previous one for undo.
	 */
	class EditScenarioElementOperation extends AbstractGroupOperation {

		private final ScenarioElementInfo fToEdit;
		private ModelID fModelID;
		private ModelID fOldModelID;

		public EditScenarioElementOperation(ScenarioElementInfo scenarioElement) {
			super(Messages.ScenarioElementGroup_EditStep);
			fToEdit = scenarioElement;

		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			IStatus status = Status.OK_STATUS;
			
			if (fToEdit.isIOElement()) {
				ModelID modelID = fModelID;
				// The dialog opens only on the first execute, with the current ID preselected; its
				// cancel flag is not inspected here, so a null result is what leaves the step
				// unchanged.
				if (modelID == null) {
					modelID = TransformationViewHelper.selectModelID(getControl().getShell(), fToEdit.getModelID(), getAvailableModelIDs(), fToEdit.getKind(), new boolean[1]);
				}
				fModelID = modelID;
				if (modelID != null) {
					fOldModelID = fToEdit.getModelID();
					fToEdit.setModelID(fModelID);
					basicGetModifiedScenarioElements().add(fToEdit);
					// refresh(true) refreshes every row and updates labels, so the new model ID
					// shows in the text.
					getScenarioElementViewer().refresh(true);
					notifyModification();
				}
			}
			else
			{
				// A null result from the rule-set dialog means it was dismissed, and the step
				// stays as it is.
				ScenarioRuleSetCallSelectionDialog.Result result = ScenarioRuleSetCallSelectionDialog.openEdit(getControl().getShell(), getCallableRuleSets(), getModelDeclarations(), fToEdit.getCalledRuleSet(), fToEdit.getMapping()); 
				if (result != null) {
					fToEdit.setCalledRuleSet(result.getResultSet());
					fToEdit.setMapping(result.getMapping());
					
					basicGetModifiedScenarioElements().add(fToEdit);
					getScenarioElementViewer().refresh(fToEdit, true);
					notifyModification();
				}
			}
			return status;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		/**
		 * Undo only restores the previous model ID, and only when one was applied; the step stays
		 * in the modified list.
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (fModelID != null) {
				fToEdit.setModelID(fOldModelID);
				getScenarioElementViewer().refresh(true);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * A negative shift moves steps toward the top and a positive one toward the bottom; drag and
	 * drop can pass shifts larger than one. fMoved records which candidates actually moved, for
	 * undo.
	 */
	class MoveScenarioElementOperation extends AbstractGroupOperation {

		private final int fShift;
		private final List<ScenarioElementInfo> fCandidates;
		private final List<ScenarioElementInfo> fMoved = new ArrayList<ScenarioElementInfo>();

		public MoveScenarioElementOperation(List<ScenarioElementInfo> toMove, int shift) {
			super(shift<0?Messages.ScenarioElementGroup_MoveStepsUp : Messages.ScenarioElementGroup_MoveStepsDown);
			fShift = shift;
			fCandidates = new ArrayList<ScenarioElementInfo>(toMove);
		}

		/**
		 * Sorts candidates by their current index, ascending for upward or zero shifts and
		 * descending for downward ones, so the step nearest the destination edge moves first.
		 * Moving A and B down by one in [A,B,C]: B goes first giving [A,C,B], then A giving
		 * [C,A,B]. In the opposite order A would land on B's old place and push B back, giving
		 * [A,B,C] again.
		 */
		private List<ScenarioElementInfo> sortedCandidates(final int shift) {
			final List<ScenarioElementInfo> elements = basicGetScenarioElements();
			List<ScenarioElementInfo> sorted = new ArrayList<ScenarioElementInfo>(fCandidates);
			Collections.sort(sorted, new Comparator<ScenarioElementInfo>() {
				public int compare(ScenarioElementInfo a, ScenarioElementInfo b) {
					// Indexes are looked up in the live list on every comparison.
					int diff = elements.indexOf(a) - elements.indexOf(b);
					return shift > 0 ? -diff : diff;
				}
			});
			return sorted;
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<ScenarioElementInfo> newScenarioElements = basicGetScenarioElements();
			boolean changed = false;
			fMoved.clear();
			// Candidates are moved one at a time, leading element first in the move direction,
			// and each index is looked up again because the previous move may have shifted it.
			for (ScenarioElementInfo declaration : sortedCandidates(fShift)) {
				int index = newScenarioElements.indexOf(declaration);
				int newIndex = index + fShift;
				// A step whose target falls outside the list is skipped and not recorded, while
				// the other candidates still move; for example, the top step moving up stays in
				// place.
				if (newIndex > -1 && newIndex < newScenarioElements.size()) {
					changed = true;
					fMoved.add(declaration);
					// Removing first shifts later steps left by one, so inserting at index plus
					// shift places the step exactly shift positions away. For example, A at 0 with
					// shift 2 in [A,B,C,D]: removing gives [B,C,D], inserting at 2 gives
					// [B,C,A,D].
					newScenarioElements.remove(index);
					newScenarioElements.add(newIndex, declaration);
				}
			}
			if (changed) { 
				// The order flag is set only when something moved; undo leaves it set.
				setElementsOrderHasChanged(changed);
				getScenarioElementViewer().setInput(newScenarioElements);
				notifyModification();
			}
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			List<ScenarioElementInfo> newScenarioElements = basicGetScenarioElements();
			boolean changed = false;
			// A reversed copy is used so that fMoved itself keeps the order execute produced,
			// which a later redo or undo relies on.
			List<ScenarioElementInfo> moved = new ArrayList<ScenarioElementInfo>(fMoved);
			Collections.reverse(moved);
			for (ScenarioElementInfo declaration : moved) {
				// Undo applies the opposite shift to the elements execute moved, in reverse order,
				// so elements skipped at an edge stay where they are.
				int index =  newScenarioElements.indexOf(declaration);
				int newIndex = index - fShift;
				if (newIndex > -1 && newIndex < newScenarioElements.size()) {
					changed = true;
					newScenarioElements.remove(index);
					newScenarioElements.add(newIndex, declaration);
				}
			}
			if (changed) { 
				getScenarioElementViewer().setInput(newScenarioElements);
				notifyModification();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Red system color of the default display, used for the missing-name placeholder; system
	 * colors are owned by the display and are not disposed here.
	 */
	protected final static StyledString.Styler ERROR_STYLE = new StyledString.Styler() {

		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}

	};

	/**
	 * Dark gray system color for steps belonging to a read-only scenario.
	 */
	protected final static StyledString.Styler READONLY_STYLE = new StyledString.Styler() {

		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		}

	};

	/**
	 * Created by createContent; null before that, and the operations and actions read it without a
	 * null check except where noted.
	 */
	private TableViewer fScenarioElementViewer;
	/**
	 * Ordered steps shown in the table; this exact list object is the viewer input, and all four
	 * lists are created lazily by their basicGet methods.
	 */
	private List<ScenarioElementInfo> fScenarioElements;
	/**
	 * Steps removed since the last setScenarioElements; undoing an add also lands the step here.
	 */
	private List<ScenarioElementInfo> fRemovedScenarioElements;
	private List<ScenarioElementInfo> fAddedScenarioElements;
	private List<ScenarioElementInfo> fModifiedScenarioElements;
	/**
	 * Control returned by createContent; it stays null until then, and the add and edit actions do
	 * nothing while it is null.
	 */
	private Control fControl;
	/**
	 * Optional context attached to every operation in runOperation; when it is null, operations
	 * run without one.
	 */
	private IUndoContext fUndoContext;

	/**
	 * A copy-on-write list lets notifyModification iterate over a snapshot even if a listener is
	 * added while events are being delivered.
	 */
	private final List<Listener> fModifyListeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Set by moves and cleared by setScenarioElements; elementsOrderHasChanged also reports false
	 * for an empty list.
	 */
	private boolean fElementOrderChanged;
	
	private final boolean fReadOnly;

	public ScenarioElementGroup() {
		this(false);
	}

	public ScenarioElementGroup(boolean readOnly) {
		fReadOnly = readOnly;
	}

	/**
	 * 
	 * Creates and initializes the widget.
	 * 
	 * @param parent
	 *            parent widget.
	 * @return the newly created widget.
	 */
	public Control createContent(Composite parent) {
		return createContent(parent, null);
	}

	/**
	 * Creates and initializes the widget, using specified toolkit
	 * 
	 * @param parent
	 * @param toolkit
	 * @return the newly created control
	 * @see FormToolkit
	 */
	public Control createContent(Composite parent, FormToolkit toolkit) {

		// Without a toolkit the table sits in a plain composite beside a vertical toolbar; with
		// one it is placed in a form section whose title bar holds the toolbar.
		if (toolkit == null) {
			fControl = createBasicContent(parent);
		} else {
			fControl = createFormContent(parent, toolkit);
		}

		// Shortcuts are installed only after fControl is assigned, because they are bound to that
		// control.
		createShortCuts();
		
		return fControl;
	}
	
	private void createShortCuts() {
		if (!fReadOnly) {
			// When writable, the Delete and Properties commands are bound on the control, through
			// ViewUtils.overrideShortcut, to remove and edit.
			ViewUtils.overrideShortcut(fControl, ActionFactory.DELETE.getCommandId(), new Action() {
				@Override
				public void run() {
					actionRemoveScenarioElements();
				}
			}, false);

			ViewUtils.overrideShortcut(fControl, ActionFactory.PROPERTIES.getCommandId(), new Action() {
				@Override
				public void run() {
					actionEditScenarioElement();
				}
			}, false);
		}
	}

	/**
	 * The toolbar is created only when writable, and the table sits in its own container so
	 * TableColumnLayout can size the single column to the section width.
	 */
	private Control createFormContent(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.ScenarioElementGroup_ScenarioElements);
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

		// MULTI allows selecting several steps for removal and moves; FULL_SELECTION highlights
		// the whole row.
		Table table = toolkit.createTable(tableContainer, SWT.MULTI | SWT.FULL_SELECTION);

		fScenarioElementViewer = new TableViewer(table);
		configureViewer(fScenarioElementViewer, tableLayout);
		
		section.setClient(tableContainer);
		return section;
	}

	private Control createBasicContent(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the table fills the first and grabs extra space, and the toolbar takes the
		// second.
		container.setLayout(new GridLayout(2, false));

		Composite tableContainer = new Composite(container, SWT.NONE);
		tableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);

		fScenarioElementViewer = new TableViewer(tableContainer, SWT.MULTI | SWT.FULL_SELECTION);
		configureViewer(fScenarioElementViewer, tableLayout);

		// This toolbar is created even when read-only; it then stays empty because
		// populateContributionManager adds nothing.
		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.VERTICAL);
		ToolBarManager tbManager = new ToolBarManager(toolBar);
		populateToolBar(tbManager);

		return container;

	}

	/**
	 * Adds the add, remove, move-up and move-down actions, and only for a writable group.
	 * showLabel gives them text for menus, while the toolbar shows icons with tooltips only.
	 */
	private void populateContributionManager(IContributionManager manager, boolean showLabel) {
		
		if (!fReadOnly) {
			IAction action = new Action() {
				public void run() {
					actionAddScenarioElement();
				};
			};
			action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/add.gif")); //$NON-NLS-1$
			if (showLabel) {
				action.setText(Messages.ContextGroup_Add);
			}
			manager.add(action);
			action.setToolTipText(Messages.ScenarioElementGroup_AddStep);
			action.setEnabled(!fReadOnly);
	
			action = new Action() {
				public void run() {
					actionRemoveScenarioElements();
				};
			};
			action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/delete_obj.gif")); //$NON-NLS-1$
			if (showLabel) {
				action.setText(Messages.ContextGroup_Delete);
			}
			manager.add(action);
			action.setToolTipText(Messages.ScenarioElementGroup_RemoveSteps);
			action.setEnabled(!fReadOnly);
	
			action = new Action() {
				public void run() {
					actionScenarioElementsUp();
				};
			};
			if (showLabel) {
				action.setText(Messages.ContextGroup_MoveUp);
			}
			action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/arrow_up.gif")); //$NON-NLS-1$
			manager.add(action);
			action.setToolTipText(Messages.ScenarioElementGroup_MoveStepsUp);
			action.setEnabled(!fReadOnly);
	
			action = new Action() {
				public void run() {
					actionScenarioElementsDown();
				};
			};
			if (showLabel) {
				action.setText(Messages.ContextGroup_MoveDown);
			}
			action.setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/etool16/arrow_down.gif")); //$NON-NLS-1$
			manager.add(action);
			action.setToolTipText(Messages.ScenarioElementGroup_MoveStepsDown);
			action.setEnabled(!fReadOnly);
		}
	}


	/**
	 * Populates the ToolBar with the actions.
	 * 
	 * @param manager
	 *            the manager of the toolbar.
	 */
	private void populateToolBar(ToolBarManager manager) {
		populateContributionManager(manager, false);
		// update(true) forces the toolbar to create items for the actions just added.
		manager.update(true);
	}

	/**
	 * Adds a new scenario element.
	 */
	public void actionAddScenarioElement() {
		// Before createContent the control is null and the request is ignored.
		if (getControl() != null) {
			runOperation(new NewScenarioElementOperation());
		}
	}

	/**
	 * Adds a new scenario element.
	 */
	public void actionAddScenarioElement(ScenarioElementInfo info) {
		if (getControl() != null) {
			runOperation(new NewScenarioElementOperation(info));
		}
	}

	/**
	 * Attaches the undo context when one is set, then runs the operation through
	 * ViewUtils.runUndoableOperation. An ExecutionException is logged against the plugin instead
	 * of being thrown to the caller.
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
	 * Opens an edit dialog for the scenario element selected in the viewer,
	 * if exactly one writable element is selected.
	 */
	public final void actionEditScenarioElement() {
		if (getControl() != null) {
			IStructuredSelection selection = (IStructuredSelection) fScenarioElementViewer.getSelection();
			if (selection.size() == 1 && !isReadOnly((ScenarioElementInfo) selection.getFirstElement())) {
				runOperation(new EditScenarioElementOperation((ScenarioElementInfo) selection.getFirstElement()));
			}
		}
	}

	/**
	 * @return whether the element belongs to a read-only scenario
	 */
	protected static boolean isReadOnly(ScenarioElementInfo element) {
		// Only steps with an original scenario element whose scenario is read-only count as
		// read-only; steps with no original element are always writable.
		if (element.getOriginalElement() != null) {
			if (element.getOriginalElement().getScenario().isReadOnly()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the selected, writable scenario elements
	 */
	public void actionRemoveScenarioElements() {
		// Reads the viewer directly, so it must only be called after createContent. Read-only
		// steps are filtered out, and when nothing writable is selected no operation runs.
		IStructuredSelection selection = (IStructuredSelection) fScenarioElementViewer.getSelection();
		if (!selection.isEmpty()) {
			
			Object[] selectionObjects = selection.toArray();
			List<ScenarioElementInfo> candidates = new ArrayList<ScenarioElementInfo>(selectionObjects.length);
			for (Object scenarioElement : selectionObjects) {
				if (!isReadOnly((ScenarioElementInfo)scenarioElement))
					candidates.add((ScenarioElementInfo) scenarioElement);
			}

			if (!candidates.isEmpty()) {
				runOperation(new RemoveScenarioElementOperation(candidates));
			}
		}
	}

	/**
	 * Moves the selected scenario elements up
	 */
	public void actionScenarioElementsUp() {
		IStructuredSelection selection = (IStructuredSelection) fScenarioElementViewer.getSelection();
		if (!selection.isEmpty()) {
			// Moves every selected step up by one, read-only steps included.
			runOperation(new MoveScenarioElementOperation(selection.toList(), -1));
		}
	}

	/**
	 * Moves the selected scenario elements down
	 */
	public void actionScenarioElementsDown() {
		IStructuredSelection selection = (IStructuredSelection) fScenarioElementViewer.getSelection();
		if (!selection.isEmpty()) {
			runOperation(new MoveScenarioElementOperation(selection.toList(), 1));
		}
	}

	/**
	 * Sets up a single left-aligned column that takes all width through weight 100, an
	 * ArrayContentProvider over the live step list, double-click editing and drag and drop.
	 */
	private void configureViewer(TableViewer viewer, TableColumnLayout tableLayout) {

		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		viewerColumn.setLabelProvider(new ScenarioElementLabelProvider());
		viewer.getTable().setLinesVisible(false);
		viewer.getTable().setHeaderVisible(false);
		viewer.setContentProvider(new ArrayContentProvider());
		if (tableLayout != null) {
			tableLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(100));
		}

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				actionEditScenarioElement();
			}
		});

		// The live list is the input, so operations mutate it in place and then reset the input or
		// refresh the viewer.
		viewer.setInput(basicGetScenarioElements());

		configureDragAndDrop(viewer);
	}

	public final TableViewer getScenarioElementViewer() {
		return fScenarioElementViewer;
	}

	public final Control getControl() {
		return fControl;
	}

	protected List<ScenarioElementInfo> basicGetAddedScenarioElements() {
		// UniqueEList.FastCompare rejects an element already present and compares elements by
		// identity rather than equals, so adding a step twice leaves the list unchanged.
		if (fAddedScenarioElements == null) {
			fAddedScenarioElements = new UniqueEList.FastCompare<ScenarioElementInfo>();
		}
		return fAddedScenarioElements;
	}

	protected List<ScenarioElementInfo> basicGetRemovedScenarioElements() {
		if (fRemovedScenarioElements == null) {
			fRemovedScenarioElements = new UniqueEList.FastCompare<ScenarioElementInfo>();
		}
		return fRemovedScenarioElements;
	}

	protected List<ScenarioElementInfo> basicGetModifiedScenarioElements() {
		if (fModifiedScenarioElements == null) {
			fModifiedScenarioElements = new UniqueEList.FastCompare<ScenarioElementInfo>();
		}
		return fModifiedScenarioElements;
	}

	protected List<ScenarioElementInfo> basicGetScenarioElements() {
		if (fScenarioElements == null) {
			fScenarioElements = new UniqueEList.FastCompare<ScenarioElementInfo>();
		}
		return fScenarioElements;
	}

	/**
	 * Unmodifiable views over the live lists: callers cannot change them, but the views reflect
	 * later changes.
	 */
	public List<ScenarioElementInfo> getScenarioElements() {
		return Collections.unmodifiableList(basicGetScenarioElements());
	}

	public List<ScenarioElementInfo> getModifiedScenarioElements() {
		return Collections.unmodifiableList(basicGetModifiedScenarioElements());
	}

	public List<ScenarioElementInfo> getAddedScenarioElements() {
		return Collections.unmodifiableList(basicGetAddedScenarioElements());
	}

	public List<ScenarioElementInfo> getRemovedScenarioElements() {
		return Collections.unmodifiableList(basicGetRemovedScenarioElements());
	}

	/**
	 * Clears the step list, all change tracking and the order flag, then wraps each element with
	 * ScenarioElementInfo.valueOf. A rule-set call whose called rule set is null is resolved
	 * first. The viewer is updated only if it exists, so this may be called before createContent.
	 */
	public void setScenarioElements(Collection<? extends ScenarioElement> elements) {
		basicGetScenarioElements().clear();
		basicGetModifiedScenarioElements().clear();
		basicGetAddedScenarioElements().clear();
		basicGetRemovedScenarioElements().clear();
		setElementsOrderHasChanged(false);
		for (ScenarioElement element : elements) {
			
			if (element instanceof ScenarioRuleSetCall) {
				ScenarioRuleSetCall ce = (ScenarioRuleSetCall)element;
				if (ce.getCalledRuleSet() == null) {
					element.resolve();
				}
			}
			basicGetScenarioElements().add(ScenarioElementInfo.valueOf(element));
		}
		if (getScenarioElementViewer() != null) {
			getScenarioElementViewer().setInput(basicGetScenarioElements());
		}
	}

	/**
	 * Returns no model declarations by default; subclasses provide them.
	 */
	public List<? extends IModelDeclaration> getModelDeclarations() {
		getControl();

		return Collections.emptyList();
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
	 * Every listener receives the same event object; nothing is delivered when the group is
	 * read-only.
	 */
	protected final void notifyModification(Event event) {
		if (!fReadOnly) {
			for (Listener listener : fModifyListeners) {
				listener.handleEvent(event);
			}
		}
	}

	protected final void notifyModification() {
		Event event = new Event();
		// The event's widget is the group's control, which is still null before createContent.
		event.widget = getControl();
		notifyModification(event);
	}

	public boolean elementsOrderHasChanged() {
		// An empty step list reports no order change, whatever the flag says.
		if (basicGetScenarioElements().isEmpty()) { // default value
			return false;
		}
		if (fElementOrderChanged) {
			return true;
		}
		return false;
	}

	protected void setElementsOrderHasChanged(boolean value) {
		fElementOrderChanged = value;
	}

	/**
	 * Drag and drop is limited to moves within this table via LocalSelectionTransfer. The drop
	 * handler ignores the transferred data and reads the viewer's current selection instead.
	 */
	private void configureDragAndDrop(final TableViewer viewer) {
		// Drag source setup
		DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_MOVE);
		dragSource.addDragListener(new DragSourceAdapter() {
			public void dragSetData(DragSourceEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				event.data = java.util.Arrays.asList(selection.toArray());
			}
		});
		dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });

		// Drop target setup
		DropTarget dropTarget = new DropTarget(viewer.getControl(), DND.DROP_MOVE);
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				Table table = viewer.getTable();
				// Only drops that offer the move operation reorder steps.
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
	 * Event coordinates are display coordinates, so they are converted to table coordinates before
	 * finding the row under the pointer. The shift is the target row index minus the index of the
	 * first selected step: dropping a selection starting at index 1 onto row 4 moves every
	 * selected step down by 3.
	 */
	protected void handleDrop(IStructuredSelection selection, Table table, int mouseX, int mouseY) {
		if (!selection.isEmpty()) {
			Point point = table.toControl(mouseX, mouseY);
			TableItem item = table.getItem(point);
			if (item != null) {
				// Row order matches the step list because the viewer shows the list in order
				// through ArrayContentProvider.
				int itemIndex = Arrays.asList(table.getItems()).indexOf(item);
				int firstElementIndex = basicGetScenarioElements().indexOf(selection.getFirstElement());
				if (itemIndex > -1 && firstElementIndex > -1) {
					runOperation(new MoveScenarioElementOperation(selection.toList(), itemIndex - firstElementIndex));
				}
			}
		}
	}

	/**
	 * Adds a Properties entry when exactly one writable step is selected, then the labeled editing
	 * actions when the group is writable, and finally a separator.
	 */
	public void populateContextMenu(IMenuManager menuManager) {

		IStructuredSelection selection = (IStructuredSelection) getScenarioElementViewer().getSelection();

		if (selection.size() == 1 && !isReadOnly((ScenarioElementInfo) selection.getFirstElement())) {
			IAction action = new Action(Messages.ScenarioElementGroup_Properties) {
				@Override
				public void run() {
					actionEditScenarioElement();
				}
			};
			menuManager.add(action);
		}

		populateContributionManager(menuManager, true);

		Separator separator = new Separator();
		separator.setVisible(true);
		menuManager.add(separator);

	}

	/**
	 * Maps each model declaration to its model ID, keeping order; with the default
	 * getModelDeclarations the result is empty.
	 */
	protected List<ModelID> getAvailableModelIDs() {
		List<ModelID> modelIDs = new ArrayList<ModelID>();
		for (IModelDeclaration modelDeclaration : getModelDeclarations()) {
			modelIDs.add(modelDeclaration.getModelID());
		}
		return Collections.unmodifiableList(modelIDs);
	}

	/**
	 * Returns no rule sets by default; subclasses provide them.
	 */
	public List<RuleSet> getCallableRuleSets() {
		hashCode();
		return Collections.emptyList();
	}
	
	/**
	 * Wraps a load/write or rule-set-call element in a new ScenarioElementInfo and selects it with
	 * reveal set, so the row scrolls into view; any other element type changes nothing.
	 */
	public void setSelection(ScenarioElement element) {
		Object selectionObject = null;
		if (element instanceof ScenarioIOElement) {
			selectionObject = new ScenarioElementInfo((ScenarioIOElement)element);
		}
		else
		if (element instanceof ScenarioRuleSetCall) {
			selectionObject = new ScenarioElementInfo((ScenarioRuleSetCall)element);
		}
		if (selectionObject != null) {
			getScenarioElementViewer().setSelection(new StructuredSelection(selectionObject), true);
		}
	}
}
