/*
 * Text editor that ties a transformation Service to its document and routes action lookups between
 * the inherited action registry, an optional external action delegator and a backing action
 * support. Construction stores the collaborators and then installs a ServiceDocumentProvider, plus
 * a Java viewer configuration when the service is a JavaService. createPartControl then tags the
 * widget with the service, extends the document's undo context, fills missing workbench actions
 * from an alternate set built by createTextActions, and installs interceptors. getAction prefers
 * the delegator unless the id was recorded by setAction, and after dispose the basic accessors
 * stop touching the inherited registry.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.ReflectUtils;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.action.ActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.BackingActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.TabOperationAction;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.CaseAction;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.DeleteLineAction;
import org.eclipse.ui.texteditor.FindNextAction;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.GotoAnnotationAction;
import org.eclipse.ui.texteditor.GotoLineAction;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.IncrementalFindAction;
import org.eclipse.ui.texteditor.InsertLineAction;
import org.eclipse.ui.texteditor.JoinLinesAction;
import org.eclipse.ui.texteditor.MarkAction;
import org.eclipse.ui.texteditor.MoveLinesAction;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.texteditor.RevertToSavedAction;
import org.eclipse.ui.texteditor.ShiftAction;
import org.eclipse.ui.texteditor.TextOperationAction;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;

public class BasicServiceTextEditor 
	extends TextEditor 
	implements ServiceDocumentProvider.ServiceWrapper {

	/**
	 * The edited service. It may be null, in which case no Java configuration is applied and the
	 * document provider is built with a null service.
	 */
	private final Service fService;
	/**
	 * Extra undo context that createPartControl adds as a match to the document undo manager's
	 * contexts. When it is null, that step is skipped.
	 */
	private final IUndoContext fUndoContext;
	/**
	 * Action support handed out through getAdapter. It wraps InternalActionSupport, so its writes
	 * reach the inherited registry through basicSetAction.
	 */
	private final BackingActionSupport fActionSupport;
	/**
	 * Optional external source that getAction asks first. When it is null, only the inherited
	 * registry answers and interceptActions installs no interceptors.
	 */
	private final IActionSupport fActionDelegator;
	/**
	 * Holds the full action set from createTextActions. Entries are copied into the editor only
	 * for ids the editor has no action for yet.
	 */
	private final IActionSupport fAlternateActionSupport;
	private final ICurrentEditorAware fActiveStateListener;
	/**
	 * Ids passed to setAction while the backing support held no backup for them. getAction skips
	 * the delegator once for each such id and then drops the id.
	 */
	private final Set<String> fSuperRequestedActions;

	/**
	 * Set at the start of dispose; from then on basicSetAction and basicGetAction do nothing.
	 */
	private boolean fDisposed;

	/**
	 * Adapter from IActionSupport onto this editor's inherited action registry, used as the target
	 * of fActionSupport. Removal is ignored and it reports no ids, so it cannot enumerate or drop
	 * what it stored.
	 */
	private static class InternalActionSupport implements IActionSupport {

		private final BasicServiceTextEditor fEditor;

		public InternalActionSupport(BasicServiceTextEditor editor) {
			fEditor = editor;
		}

		@Override
		public void setAction(String actionID, IAction action) {
			fEditor.basicSetAction(actionID, action);
		}

		@Override
		public IAction getAction(String actionID) {
			return fEditor.basicGetAction(actionID);
		}

		@Override
		public void removeAction(String actionID) {
			//noop
		}

		@Override
		public List<String> getActionIds() {
			return Collections.emptyList();
		}

	}

	/**
	 * The null check on aService guards an early look at getDocumentProvider, whose result is
	 * rebound to this editor only if it is already a ServiceDocumentProvider. doInitializeEditor
	 * runs last, after every final field is assigned, so it sees fService.
	 */
	public BasicServiceTextEditor(Service aService, IUndoContext undoContext, IActionSupport actionDelegator, ICurrentEditorAware activeStateListener) {
		fService = aService;
		fUndoContext = undoContext;
		// Writes through fActionSupport end in basicSetAction, so they bypass the setAction
		// override and never record ids in fSuperRequestedActions.
		fActionSupport = new BackingActionSupport(new InternalActionSupport(this));
		fAlternateActionSupport = new ActionSupport();
		fActionDelegator = actionDelegator;
		fActiveStateListener = activeStateListener;
		fSuperRequestedActions = new HashSet<String>();
		if (fService != null) {
			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider instanceof ServiceDocumentProvider) {
				ServiceDocumentProvider serviceDocumentProvider = (ServiceDocumentProvider) documentProvider;
				serviceDocumentProvider.setServiceProvider(this);
			}
		}
		doInitializeEditor();
	}

	/**
	 * Editor with no service, delegator or listener. Its undo context is an ObjectUndoContext
	 * built on this class, so configureDocumentUndoContext still runs.
	 */
	public BasicServiceTextEditor() {
		this(null, new ObjectUndoContext(BasicServiceTextEditor.class), null, null);
	}

	/**
	 * Runs the inherited initialization, then chooses the viewer configuration and document
	 * provider from fService. The Java configuration uses the plugin's preference store and the
	 * partitioning name given here, while any other service, or null, keeps the configuration set
	 * by initializeEditor. A fresh ServiceDocumentProvider registered to this editor replaces
	 * whatever provider was set before.
	 */
	protected void doInitializeEditor() {
		super.initializeEditor();
		if (fService instanceof JavaService) {
			setSourceViewerConfiguration(new JavaSourceViewerConfiguration(JavaUI.getColorManager(),
					TransformationUiJfacePlugin.getDefault().getPreferenceStore(), this, "___java_partitioning"));
		}
		ServiceDocumentProvider documentProvider = new ServiceDocumentProvider(fService);
		documentProvider.setServiceProvider(this);
		setDocumentProvider(documentProvider);
	}

	@Override
	public Service getService() {
		return fService;
	}

	/**
	 * Asking for Service or any class assignable to it returns fService, which may be null. Asking
	 * for IActionSupport or a subtype returns fActionSupport, and every other class is resolved by
	 * the superclass.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class AdapterClass) {
		Object adapter = null;
		if (Service.class.isAssignableFrom(AdapterClass)) {
			adapter = getService();
		} else if (IActionSupport.class.isAssignableFrom(AdapterClass)) {
			adapter = fActionSupport;
		} else {
			adapter = super.getAdapter(AdapterClass);
		}
		return adapter;
	}

	protected IUndoContext getUndoContext() {
		return fUndoContext;
	}

	/**
	 * Order matters here: super builds the source viewer and its document, which
	 * configureDocumentUndoContext reads. The alternate actions are created before
	 * interceptActions visits the workbench action ids.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		Control control = IAdapterUtils.adapt(this, Control.class);
		if (control != null) {
			// The control carries the service and this wrapper under their class names, so code
			// that holds only the widget can recover them.
			control.setData(Resolvable.class.getName(), getService());
			control.setData(ServiceDocumentProvider.ServiceWrapper.class.getName(), this);
		}
		configureDocumentUndoContext();
		createAlternateActions();
		interceptActions();
		ViewUtils.setDefaultFont(this);
	}

	/**
	 * A CoreException from createTextActions is only logged. The visitor still runs and copies
	 * whatever the alternate support holds, which may then be nothing.
	 */
	private void createAlternateActions() {
		try {
			createTextActions(getAlternateActionSupport(), this);
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
		//only fill in the workbench action ids for which the editor has no action yet
		WorkbenchActionInspector.visitActionIDs(new WorkbenchActionInspector.ActionVisitor() {
			@Override
			public void visitAction(String actionID) {
				// basicGetAction and basicSetAction go straight to the inherited registry,
				// skipping the delegator and the fSuperRequestedActions bookkeeping done by the
				// overrides.
				IAction action = basicGetAction(actionID);
				if (action == null) {
					action = getAlternateActionSupport().getAction(actionID);
					if (action != null) {
						basicSetAction(actionID, action);
					}
				}
			}
		});
	}
	
	protected final IActionSupport getAlternateActionSupport() {
		return fAlternateActionSupport;
	}

	/**
	 * With no delegator, only the tab operation handling is installed.
	 */
	private void interceptActions() {
		if (fActionDelegator != null) {
			WorkbenchActionInspector.visitActionIDs(new DelegateAction.Interceptor(fActionSupport, fActionDelegator));
		}
		TabOperationAction.install(this);
	}

	/**
	 * Looks up the undo manager for the viewer's document and, by reflection, adds the editor's
	 * undo context as a match to each ObjectUndoContext member the manager holds. The document's
	 * context then reports a match for getUndoContext(). This needs the source viewer, so it can
	 * only run after the part control exists.
	 */
	private void configureDocumentUndoContext() {
		if (getUndoContext() != null) {
			IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(getSourceViewer()
					.getDocument());
			ReflectUtils.forEachMemberOfType(undoManager, ObjectUndoContext.class, new ReflectUtils.Action<ObjectUndoContext>() {
				@Override
				public void doSomething(ObjectUndoContext context) {
					context.addMatch(getUndoContext());
				}
			});
		}
	}

	/**
	 * The listener learns of this editor before the inherited input handling runs, so it is
	 * already current while the input loads. It also stays set if the super call throws.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		if (fActiveStateListener != null) {
			fActiveStateListener.setCurrentEditor(this);
		}
		super.doSetInput(input);
	}

	/**
	 * Example: when the superclass registers "Copy" and the backing support has no backup for it,
	 * "Copy" is recorded. The next getAction("Copy") then returns the inherited action instead of
	 * asking the delegator.
	 */
	@Override
	public void setAction(String actionID, IAction action) {
		if (fActionSupport.getActionBackup(actionID) == null) {
			fSuperRequestedActions.add(actionID);
		}
		fActionSupport.setAction(actionID, action);
	}

	/**
	 * Trace: for an id in fSuperRequestedActions, the delegator is skipped, the id is removed and
	 * the inherited action is returned, so a second call for the same id asks the delegator first.
	 * A non-null inherited result is also passed to fActionSupport.
	 */
	@Override
	public IAction getAction(String actionID) {
		IAction action = null;
		if (!fSuperRequestedActions.contains(actionID) && fActionDelegator != null) {
			action = fActionDelegator.getAction(actionID);
		}
		if (action == null) {
			fSuperRequestedActions.remove(actionID);
			action = super.getAction(actionID);
			if (action != null) {
				fActionSupport.setAction(actionID, action);
			}
		}
		return action;
	}

	/**
	 * Used by InternalActionSupport and by the alternate-action copy. Once disposed, the call is
	 * ignored, so late action updates never reach the inherited registry.
	 */
	public void basicSetAction(String actionID, IAction action) {
		if (!fDisposed) {
			super.setAction(actionID, action);
		}
	}

	/**
	 * Returns null after dispose instead of querying the inherited registry.
	 */
	public IAction basicGetAction(String actionID) {
		IAction action = null;
		if (!fDisposed) {
			action = super.getAction(actionID);
		}
		return action;
	}

	@Override
	public void dispose() {
		// The flag is set before super.dispose, so action calls made during the inherited teardown
		// already take the disposed path.
		fDisposed = true;
		super.dispose();
	}

	/**
	 * Initializes the given action support with all text editor actions.
	 */
	public static void createTextActions(IActionSupport actionSupport, ITextEditor editor) throws CoreException {
        ResourceAction action;

        // The message bundle comes from a non-public method of the workbench's EditorMessages
        // class, reached by reflection. Any failure, such as a missing class or method, surfaces
        // as a CoreException carrying the plugin id before any action is created.
        ResourceBundle bundle = null;      
        try {
        	Method method = Class.forName("org.eclipse.ui.texteditor.EditorMessages").getMethod("getBundleForConstructedKeys");
			method.setAccessible(true);
			bundle = (ResourceBundle) method.invoke(null);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.mia.studio.transformation.ui.jface",
					e.getMessage(), e));
		}
        
        // Only the MoveLinesAction instances below use this viewer.
        ITextViewer textViewer = TextUtil.getSourceViewer(editor);
        
        // Cut, copy, paste and delete are each registered twice. One instance goes under the text
        // editor action constant with the workbench command id, and a second under the
        // ActionFactory command id, so lookups by either key find an action.
        action= new TextOperationAction(bundle, "Editor.Cut.", editor, ITextOperationTarget.CUT);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.CUT_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
        actionSupport.setAction(ITextEditorActionConstants.CUT, action);

        action= new TextOperationAction(bundle, "Editor.Cut.", editor, ITextOperationTarget.CUT);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.CUT_ACTION);
        action.setActionDefinitionId(ActionFactory.CUT.getCommandId());
        actionSupport.setAction(ActionFactory.CUT.getCommandId(), action);

        action= new TextOperationAction(bundle, "Editor.Copy.", editor, ITextOperationTarget.COPY, true);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.COPY_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
        actionSupport.setAction(ITextEditorActionConstants.COPY, action);

        action= new TextOperationAction(bundle, "Editor.Copy.", editor, ITextOperationTarget.COPY, true);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.COPY_ACTION);
        action.setActionDefinitionId(ActionFactory.COPY.getCommandId());
        actionSupport.setAction(ActionFactory.COPY.getCommandId(), action);

        action= new TextOperationAction(bundle, "Editor.Paste.", editor, ITextOperationTarget.PASTE);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.PASTE_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
        actionSupport.setAction(ITextEditorActionConstants.PASTE, action);

        action= new TextOperationAction(bundle, "Editor.Paste.", editor, ITextOperationTarget.PASTE);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.PASTE_ACTION);
        action.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
        actionSupport.setAction(ActionFactory.PASTE.getCommandId(), action);

        action= new TextOperationAction(bundle, "Editor.Delete.", editor, ITextOperationTarget.DELETE);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.DELETE_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
        actionSupport.setAction(ITextEditorActionConstants.DELETE, action);

        action= new TextOperationAction(bundle, "Editor.Delete.", editor, ITextOperationTarget.DELETE);//$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.DELETE_ACTION);
        action.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
        actionSupport.setAction(ActionFactory.DELETE.getCommandId(), action);
		
        // The last argument chooses cutting to the clipboard over plain deletion, while WHOLE,
        // TO_BEGINNING and TO_END pick the span of the line.
        action= new DeleteLineAction(bundle, "Editor.DeleteLine.", editor, DeleteLineAction.WHOLE, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.DeleteLine_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.DELETE_LINE);
        actionSupport.setAction("DeleteLine", action);		 //$NON-NLS-1$

        action= new DeleteLineAction(bundle, "Editor.CutLine.", editor, DeleteLineAction.WHOLE, true);	 //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.CutLine_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CUT_LINE);
        actionSupport.setAction("CutLine", action); //$NON-NLS-1$

        action= new DeleteLineAction(bundle, "Editor.DeleteLineToBeginning.", editor, DeleteLineAction.TO_BEGINNING, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.DeleteLineToBeginning_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.DELETE_LINE_TO_BEGINNING);
        actionSupport.setAction("DeleteLineToBeginning", action);	 //$NON-NLS-1$

        action= new DeleteLineAction(bundle, "Editor.CutLineToBeginning.", editor, DeleteLineAction.TO_BEGINNING, true);	 //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.CutLineToBeginning_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CUT_LINE_TO_BEGINNING);
        actionSupport.setAction("CutLineToBeginning", action); //$NON-NLS-1$

        action= new DeleteLineAction(bundle, "Editor.DeleteLineToEnd.", editor, DeleteLineAction.TO_END, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.DeleteLineToEnd_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.DELETE_LINE_TO_END);
        actionSupport.setAction("DeleteLineToEnd", action); //$NON-NLS-1$

        action= new DeleteLineAction(bundle, "Editor.CutLineToEnd.", editor, DeleteLineAction.TO_END, true);	 //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.CutLineToEnd_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CUT_LINE_TO_END);
        actionSupport.setAction("CutLineToEnd", action);	 //$NON-NLS-1$

        // Joined lines are separated by a single space.
        action= new JoinLinesAction(bundle, "Editor.JoinLines.", editor, " "); //$NON-NLS-1$//$NON-NLS-2$
        action.setHelpContextId("org.eclipse.ui.JoinLines_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.JOIN_LINES);
        actionSupport.setAction("JoinLines", action); //$NON-NLS-1$

        action= new MarkAction(bundle, "Editor.SetMark.", editor, MarkAction.SET_MARK); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.SetMark_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SET_MARK);
        actionSupport.setAction("SetMark", action); //$NON-NLS-1$

        action= new MarkAction(bundle, "Editor.ClearMark.", editor, MarkAction.CLEAR_MARK); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.ClearMark_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CLEAR_MARK);
        actionSupport.setAction("ClearMark", action); //$NON-NLS-1$

        action= new MarkAction(bundle, "Editor.SwapMark.", editor, MarkAction.SWAP_MARK); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.SwapMark_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SWAP_MARK);
        actionSupport.setAction("SwapMark", action); //$NON-NLS-1$
		
        action= new TextOperationAction(bundle, "Editor.SelectAll.", editor, ITextOperationTarget.SELECT_ALL, true); //$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.SELECT_ALL_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
        actionSupport.setAction(ITextEditorActionConstants.SELECT_ALL, action);
        
        action= new ShiftAction(bundle, "Editor.ShiftRight.", editor, ITextOperationTarget.SHIFT_RIGHT); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.ShiftRight_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SHIFT_RIGHT);
        actionSupport.setAction("ShiftRight", action);	 //$NON-NLS-1$

        // This second shift-right instance has no definition id or help context. It replaces
        // update with updateForTab, so its enablement is computed differently from the plain
        // ShiftRight action, and it is registered under its own id.
        action= new ShiftAction(bundle, "Editor.ShiftRight.", editor, ITextOperationTarget.SHIFT_RIGHT) { //$NON-NLS-1$
            public void update() {
            	updateForTab();
            }
        };
        actionSupport.setAction("ShiftRightTab", action); //$NON-NLS-1$

        action= new ShiftAction(bundle, "Editor.ShiftLeft.", editor, ITextOperationTarget.SHIFT_LEFT); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.ShiftLeft_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SHIFT_LEFT);
        actionSupport.setAction("ShiftLeft", action);	 //$NON-NLS-1$
        
        // The trailing true on this and the other read-only operations (copy, select all) lets
        // them run even when the editor's content cannot be modified.
        action= new TextOperationAction(bundle, "Editor.Print.", editor, ITextOperationTarget.PRINT, true); //$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.PRINT_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.FILE_PRINT);
        actionSupport.setAction(ITextEditorActionConstants.PRINT, action);

        action= new FindReplaceAction(bundle, "Editor.FindReplace.", editor); //$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.FIND_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_FIND_AND_REPLACE);
        actionSupport.setAction(ITextEditorActionConstants.FIND, action);	
        
        action= new FindNextAction(bundle, "Editor.FindNext.", editor, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.FindNext_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_NEXT);
        actionSupport.setAction("FindNext", action);		 //$NON-NLS-1$
        
        action= new FindNextAction(bundle, "Editor.FindPrevious.", editor, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.FindPrevious_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_PREVIOUS);
        actionSupport.setAction("FindPrevious", action);		 //$NON-NLS-1$
        
        action= new IncrementalFindAction(bundle, "Editor.FindIncremental.", editor, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.FindIncremental_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_INCREMENTAL);
        actionSupport.setAction("FindIncremental", action);		 //$NON-NLS-1$
        
        action= new IncrementalFindAction(bundle, "Editor.FindIncrementalReverse.", editor, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.FindIncrementalReverse_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_INCREMENTAL_REVERSE);
        actionSupport.setAction("FindIncrementalReverse", action);		 //$NON-NLS-1$
        
        // Save is created by the workbench ActionFactory for the editor site's window, so the
        // editor's site must already be set when this runs.
        actionSupport.setAction(ITextEditorActionConstants.SAVE, ActionFactory.SAVE.create(editor.getSite().getWorkbenchWindow()));
        
        action= new RevertToSavedAction(bundle, "Editor.Revert.", editor); //$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.REVERT_TO_SAVED_ACTION);
        action.setActionDefinitionId(IWorkbenchCommandConstants.FILE_REVERT);
        actionSupport.setAction(ITextEditorActionConstants.REVERT_TO_SAVED, action);

        action= new GotoLineAction(bundle, "Editor.GotoLine.", editor); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.GotoLine_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.LINE_GOTO);
        actionSupport.setAction("GotoLine", action); //$NON-NLS-1$

        // The two flags select the direction (up when the first is true) and copying instead of
        // moving.
        action= new MoveLinesAction(bundle, "Editor.MoveLinesUp.", editor, textViewer, true, false);  //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.move_lines_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.MOVE_LINES_UP);
        actionSupport.setAction("MoveLineUp", action); //$NON-NLS-1$

        action= new MoveLinesAction(bundle, "Editor.MoveLinesDown.", editor, textViewer, false, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.move_lines_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.MOVE_LINES_DOWN);
        actionSupport.setAction("MoveLineDown", action); //$NON-NLS-1$


        action= new MoveLinesAction(bundle, "Editor.CopyLineUp.", editor, textViewer, true, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.copy_lines_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.COPY_LINES_UP);
        actionSupport.setAction("CopyLineUp", action); //$NON-NLS-1$

        action= new MoveLinesAction(bundle, "Editor.CopyLineDown.", editor, textViewer, false, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.copy_lines_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.COPY_LINES_DOWN);
        actionSupport.setAction("CopyLineDown", action); //$NON-NLS-1$

        // CaseAction needs an AbstractTextEditor; any other ITextEditor passed in fails here with
        // a ClassCastException.
        action= new CaseAction(bundle, "Editor.UpperCase.", (AbstractTextEditor) editor, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.upper_case_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.UPPER_CASE);
        actionSupport.setAction("UpperCase", action); //$NON-NLS-1$

        action= new CaseAction(bundle, "Editor.LowerCase.", (AbstractTextEditor) editor, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.lower_case_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.LOWER_CASE);
        actionSupport.setAction("LowerCase", action); //$NON-NLS-1$
        
        // The flag selects inserting the new line above the caret line instead of below it.
        action= new InsertLineAction(bundle, "Editor.SmartEnter.", editor, false); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.smart_enter_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SMART_ENTER);
        actionSupport.setAction("SmartEnter", action); //$NON-NLS-1$
        
        action= new InsertLineAction(bundle, "Editor.SmartEnterInverse.", editor, true); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.smart_enter_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.SMART_ENTER_INVERSE);
        actionSupport.setAction("SmartEnterInverse", action); //$NON-NLS-1$
        
        action= new ContentAssistAction(bundle, "Editor.ContentAssistProposal.", editor); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.content_assist_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        actionSupport.setAction("ContentAssistProposal", action); //$NON-NLS-1$
        
        action= new TextOperationAction(bundle, "Editor.ContentAssistContextInformation.", editor, ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION); //$NON-NLS-1$
        action.setHelpContextId("org.eclipse.ui.content_assist_context_information_action_context"); //$NON-NLS-1$
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_CONTEXT_INFORMATION);
        actionSupport.setAction("ContentAssistContextInformation", action); //$NON-NLS-1$

		// Quick assist is bound to JDT's correction-assist command id rather than a text editor
		// constant.
		action= new TextOperationAction(bundle, "Editor.QuickAssist.", editor, ISourceViewer.QUICK_ASSIST); //$NON-NLS-1$
		action.setHelpContextId("org.eclipse.ui.quick_assist_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals");
		actionSupport.setAction("QuickAssist", action); //$NON-NLS-1$
		
		// true moves to the next annotation and false to the previous one. These actions take no
		// resource bundle.
		GotoAnnotationAction nextAnnotationAction= new GotoAnnotationAction(editor, true);
		actionSupport.setAction(ITextEditorActionConstants.NEXT, nextAnnotationAction);
		GotoAnnotationAction prevAnnotationAction= new GotoAnnotationAction(editor, false);
		actionSupport.setAction(ITextEditorActionConstants.PREVIOUS, prevAnnotationAction);
	}

}
