/*
 * Base multi-page editor that routes the workbench Save, Undo, Redo and Delete commands to actions
 * held in an ActionSupport, each stored under both its action id and its command id. Undo and redo
 * act on the workbench operation history for the editor's undo context, and the save action runs
 * doSave and then flushes that history. dirtyStateChanged raises a sticky modified-recently flag;
 * closeIfNotModifiedRecently spends it, and reload uses the result to decide whether to close and
 * reopen the artefact. Keyed data lives in a lazily created map guarded by the editor's monitor.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.AbstractExtendedMultiEditor;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.action.ActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.DelegateAction;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.handler.DeleteResolvableHandler;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.IProgressService;

public abstract class AbstractResolvableMultiEditor extends AbstractExtendedMultiEditor implements IResolvableEditor {

    /**
     * Save action that is enabled exactly while the editor is dirty; it registers a property
     * listener on the editor when built, so createSaveAction keeps one instance per editor.
     */
    private class SaveAction extends Action {

        public SaveAction() {
            setActionDefinitionId(ActionFactory.SAVE.getCommandId());
            setId(ActionFactory.SAVE.getId());
            setText("Save");
            setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/eview16/save.gif"));
            // Turns each PROP_DIRTY change into an ENABLED event so contributed menu and toolbar
            // items refresh; the reported old value is always FALSE.
            AbstractResolvableMultiEditor.this.addPropertyListener(new IPropertyListener() {
                @Override
                public void propertyChanged(Object source, int propId) {
                    if (IEditorPart.PROP_DIRTY == propId) {
                        firePropertyChange(ENABLED, Boolean.FALSE, isDirty());
                    }
                }
            });
        }

        @Override
        public boolean isEnabled() {
            return AbstractResolvableMultiEditor.this.isDirty();
        }

        @Override
        public void run() {
            // Skipped on a clean editor, so a binding that fires while the action is disabled
            // saves nothing.
            if (AbstractResolvableMultiEditor.this.isDirty()) {
                IProgressService progressService = getEditorSite().getService(IProgressService.class);
                try {
                    // The save runs in the UI thread and cannot be cancelled; clearUndoHistory
                    // runs only if doSave returns without throwing.
                    progressService.run(false, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            doSave(monitor);
                            clearUndoHistory();
                        }
                    });
                } catch (InvocationTargetException e) {
                    // InvocationTargetException only wraps what doSave threw, so the cause is
                    // logged, while an interruption is only written to debug output.
                    MiaStudioLogger.logError(e.getTargetException(), TransformationUiJfacePlugin.getDefault());
                } catch (InterruptedException e) {
                    DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
                }
            }
        }

    }

    /**
     * Evaluated once when the class loads from two DebugUtils checks and gates overrideShortCuts.
     */
    private static final boolean FORCE_SHORTCUT_OVERRIDE =
            DebugUtils.isJunoOrGreater() && DebugUtils.isPriorMars();

    protected static final int MAX_MESSAGE_LENGTH = 100;
    public static final int[] CONTROL_ACTIVATION_EVENTS = new int[] { SWT.FocusIn, SWT.MouseDown };

    private final IActionSupport fActionSupport = new ActionSupport();
    /**
     * Raised by dirtyStateChanged whenever the editor is dirty and kept through saves; only
     * closeIfNotModifiedRecently lowers it.
     */
    private boolean fModifiedRecenlty;
    private SaveAction fSaveAction;
    private Map<String, Object> fDataContainer;

    protected AbstractResolvableMultiEditor() {
    }

    @Override
    public IActionSupport getActionSupport() {
        return fActionSupport;
    }

    @Override
    public void dirtyStateChanged() {
        firePropertyChange(PROP_DIRTY);
        // Firing PROP_DIRTY first updates the save action's enablement; the OR means the flag
        // never drops here, even when the editor becomes clean.
        setModifiedRecently(hasBeenModifiedRecently() || isDirty());
    }

    protected boolean hasBeenModifiedRecently() {
        return fModifiedRecenlty;
    }

    protected void setModifiedRecently(boolean value) {
        fModifiedRecenlty = value;
    }

    /**
     * Flushes the undo and redo stacks for the editor's context without removing the context from
     * operations; with a null context there is nothing to flush.
     */
    protected final void clearUndoHistory() {
        IUndoContext undoContext = getUndoContext();
        if (undoContext != null) {
            IOperationHistory operationHistory = getSite().getWorkbenchWindow().getWorkbench().getOperationSupport().getOperationHistory();
            operationHistory.dispose(undoContext, true, true, false);
        }
    }

    @Override
    public Object getAdapter(Class adapter) {
        Object result = null;
        if (IResolvableEditorInput.class.isAssignableFrom(adapter)) {
            result = getResolvableEditorInput();
        } else
        if (Resolvable.class.isAssignableFrom(adapter)) {
            Object object = getResolvableEditorInput().getElement();
            if (adapter.isInstance(object)) {
                result = object;
            }
        } else
        if (Shell.class.equals(adapter)) {
            result = getSite().getShell();
        } else
        if (ISelection.class.isAssignableFrom(adapter)) {
            ISelectionProvider selectionProvider = getSite().getSelectionProvider();
            if (selectionProvider != null) {
                result = selectionProvider.getSelection();
            }
        } else
        {
            result = super.getAdapter(adapter);
        }
        return result;
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Converts any exception from command execution into an unchecked IllegalStateException, so
     * callers need no throws clause.
     */
    protected void executeCommand(String commandId) {
        try {
            IHandlerService service = getSite().getService(IHandlerService.class);
            service.executeCommand(commandId, null);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A missing undo context makes this a no-op; passing the editor as the info argument lets
     * operations adapt it to a Shell or selection.
     */
    public void actionUndo(IProgressMonitor monitor) throws ExecutionException {
        IUndoContext context = getUndoContext();
        if (context != null) {
            IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
            operationHistory.undo(context, monitor, this);
        }
    }

    /**
     * Same as actionUndo but redoes the most recent undone operation in the editor's context.
     */
    public void actionRedo(IProgressMonitor monitor) throws ExecutionException {
        IUndoContext context = getUndoContext();
        if (context != null) {
            IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
            operationHistory.redo(context, monitor, this);
        }
    }

    @Override
    protected void createActions() {
        // The wrapper uses a null progress monitor and logs ExecutionException, since Runnable
        // cannot declare it.
        Runnable undoAction = new Runnable() {
            @Override
            public void run() {
                try {
                    actionUndo(null);
                } catch (ExecutionException ex) {
                    MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                }
            }
        };
        // Two registrations make the undo reachable under both the action id and the command id;
        // registerAction builds a distinct wrapper for each call, and both wrappers share the
        // runnable.
        registerAction(ActionFactory.UNDO.getId(), ActionFactory.UNDO.getCommandId(), undoAction);
        registerAction(ActionFactory.UNDO.getCommandId(), ActionFactory.UNDO.getCommandId(), undoAction);
        Runnable redoAction = new Runnable() {
            @Override
            public void run() {
                try {
                    actionRedo(null);
                } catch (ExecutionException ex) {
                    MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
                }
            }
        };
        registerAction(ActionFactory.REDO.getId(), ActionFactory.REDO.getCommandId(), redoAction);
        registerAction(ActionFactory.REDO.getCommandId(), ActionFactory.REDO.getCommandId(), redoAction);
        // Delete goes through a handler-backed action; both keys map to the same instance, as with
        // Save.
        IAction deleteAction = new EditorHandlerAction(this, ActionFactory.DELETE.getCommandId(), new DeleteResolvableHandler(), true);
        getActionSupport().setAction(ActionFactory.DELETE.getId(), deleteAction);
        getActionSupport().setAction(ActionFactory.DELETE.getCommandId(), deleteAction);

        IAction saveAction = createSaveAction();
        getActionSupport().setAction(ActionFactory.SAVE.getId(), saveAction);
        getActionSupport().setAction(ActionFactory.SAVE.getCommandId(), saveAction);
    }

    /**
     * The id passed in becomes the storage key only when the runnable is wrapped; an IAction
     * runnable keeps its own id and definition id.
     */
    protected void registerAction(String actionID, String actionDefinitionID, final Runnable runnable) {
        IAction action;
        if (runnable instanceof IAction) {
            action = (IAction) runnable;
        } else {
            action = new Action() {
                @Override
                public void run() {
                    runnable.run();
                }
            };
            action.setActionDefinitionId(actionDefinitionID);
            action.setId(actionID);
        }
        getActionSupport().setAction(action.getId(), action);
    }

    /**
     * Returns the same SaveAction on every call; the class-level lock is shared by all instances
     * of this editor type.
     */
    public IAction createSaveAction() {
        synchronized (SaveAction.class) {
            if (fSaveAction == null) {
                fSaveAction = new SaveAction();
            }
            return fSaveAction;
        }
    }

    /**
     * A no-op when FORCE_SHORTCUT_OVERRIDE is false; otherwise it binds a new DelegateAction for
     * Save, Undo, Redo, Select All and Delete to their command shortcuts on the control, passing
     * true to ViewUtils.overrideShortcut.
     */
    public static void overrideShortCuts(Control control, IActionSupport actionSupport) {
        if (FORCE_SHORTCUT_OVERRIDE) {
            for (ActionFactory actionFactory : Arrays.asList(ActionFactory.SAVE, ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.SELECT_ALL, ActionFactory.DELETE)) {
                IAction action = new DelegateAction(actionSupport);
                action.setActionDefinitionId(actionFactory.getCommandId());
                action.setId(actionFactory.getId());
                ViewUtils.overrideShortcut(control, actionFactory.getCommandId(), action, true);
            }
        }
    }

    public void activate() {
        getSite().getWorkbenchWindow().getActivePage().activate(this);
    }

    @Override
    public boolean closeIfNotModifiedRecently() {
        boolean closed = false;
        if (hasBeenModifiedRecently()) {
            setModifiedRecently(false);
        } else {
            close(false);
            closed = true;
        }
        return closed;
    }

    @Override
    public void reload() {
        // Reopens only when the editor was really closed here and the input carries an artefact;
        // otherwise the only effect is the flag update.
        MSTransformationArtefact artifact = this.getResolvableEditorInput().getArtefact();
        if (closeIfNotModifiedRecently() && (artifact != null)) {
            ITransformationEditorHelper.SYNCHRONIZED.openEditor(artifact);
        }
    }

    @Override
    public void setData(String key, Object data) {
        synchronized (this) {
            if (fDataContainer == null) {
                fDataContainer = new HashMap<String, Object>();
            }
            fDataContainer.put(key, data);
        }
    }

    @Override
    public Object getData(String key) {
        Object result = null;
        synchronized (this) {
            if (fDataContainer != null) {
                result = fDataContainer.get(key);
            }
        }
        return result;
    }

    @Override
    public void dispose() {
        // Clears the data store; later reads return null.
        fDataContainer = null;
        super.dispose();
    }

}
