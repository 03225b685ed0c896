/*
 * Base editor that routes the workbench Save, Undo, Redo and Delete commands to editor-local
 * actions held in an ActionSupport, and exposes its resolvable input through getAdapter.
 * createActions stores each action under both its action id and its command id. Undo and redo go
 * to the workbench operation history for the editor's undo context, and saving runs doSave and
 * then empties that history. A sticky modified-recently flag is raised by dirtyStateChanged and
 * lowered by closeIfNotModifiedRecently, and it decides whether reload closes and reopens the
 * editor.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.AbstractExtendedEditor;
import com.mia.studio.common.ui.jface.internal.editor.action.EditorHandlerAction;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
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

public abstract class AbstractResolvableEditor extends AbstractExtendedEditor implements IResolvableEditor {

    /**
     * Save action whose enablement follows the editor's dirty state; createSaveAction builds only
     * one per editor, because each construction adds another property listener to the editor.
     */
    private class SaveAction extends Action {

        public SaveAction() {
            setActionDefinitionId(ActionFactory.SAVE.getCommandId());
            setId(ActionFactory.SAVE.getId());
            setText("Save");
            setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/eview16/save.gif"));
            // Relays dirty-state changes as ENABLED events so menus and toolbars query isEnabled
            // again; the old value is always reported as FALSE.
            AbstractResolvableEditor.this.addPropertyListener(new IPropertyListener() {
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
            return AbstractResolvableEditor.this.isDirty();
        }

        @Override
        public void run() {
            if (AbstractResolvableEditor.this.isDirty()) {
                IProgressService progressService = getEditorSite().getService(IProgressService.class);
                try {
                    // The first false runs the save in the UI thread and the second makes it
                    // non-cancelable; the undo history is cleared only after doSave returns
                    // normally, so a save that throws leaves undo available.
                    progressService.run(false, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            doSave(monitor);
                            clearUndoHistory();
                        }
                    });
                } catch (InvocationTargetException e) {
                    // Logs the wrapped cause, which is the exception doSave actually threw, rather
                    // than the wrapper.
                    MiaStudioLogger.logError(e.getTargetException(), TransformationUiJfacePlugin.getDefault());
                } catch (InterruptedException e) {
                    DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
                }
            }
        }

    }

    /**
     * Computed once at class load from two DebugUtils checks; when false, overrideShortCuts does
     * nothing.
     */
    private static final boolean FORCE_SHORTCUT_OVERRIDE =
            DebugUtils.isJunoOrGreater() && DebugUtils.isPriorMars();

    protected static final int MAX_MESSAGE_LENGTH = 100;
    public static final int[] CONTROL_ACTIVATION_EVENTS = new int[] { SWT.FocusIn, SWT.MouseDown };

    private final IActionSupport fActionSupport = new ActionSupport();
    /**
     * Sticky flag that is raised whenever the editor reports dirty and stays true after a save.
     * Example: an edit makes dirty true and the flag true; a save makes dirty false and the flag
     * stays true; the next closeIfNotModifiedRecently sets it to isDirty(), which is false.
     */
    private boolean fModifiedRecenlty;
    private SaveAction fSaveAction;
    private Map<String, Object> fDataContainer;

    protected AbstractResolvableEditor() {
    }

    @Override
    public IActionSupport getActionSupport() {
        return fActionSupport;
    }

    @Override
    public void dirtyStateChanged() {
        // PROP_DIRTY is fired first and also reaches SaveAction's listener; the OR keeps the flag
        // raised once any dirty state has been seen.
        firePropertyChange(PROP_DIRTY);
        setModifiedRecently(hasBeenModifiedRecently() || isDirty());
    }

    protected boolean hasBeenModifiedRecently() {
        return fModifiedRecenlty;
    }

    protected void setModifiedRecently(boolean value) {
        fModifiedRecenlty = value;
    }

    /**
     * Removes every undo and redo entry for the editor's context from the workbench history, but
     * keeps the context on the operations because the last argument is false; with no context it
     * does nothing.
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
     * Any failure from the handler service, checked or not, is rethrown as an unchecked
     * IllegalStateException that carries the original cause.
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
     * Does nothing without an undo context; the editor is passed as the adaptable info, so
     * operations can reach its Shell or selection through getAdapter.
     */
    public void actionUndo(IProgressMonitor monitor) throws ExecutionException {
        IUndoContext context = getUndoContext();
        if (context != null) {
            IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
            operationHistory.undo(context, monitor, this);
        }
    }

    public void actionRedo(IProgressMonitor monitor) throws ExecutionException {
        IUndoContext context = getUndoContext();
        if (context != null) {
            IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
            operationHistory.redo(context, monitor, this);
        }
    }

    @Override
    protected void createActions() {
        // Runnable.run cannot throw ExecutionException, so the wrapper logs it; the monitor passed
        // on is null.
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
        // Registered twice because registerAction keys by the id it assigns, first the action id
        // and then the command id; each call makes a separate Action around the same runnable.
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
        // Delete and Save store one shared instance under both keys.
        IAction deleteAction = new EditorHandlerAction(this, ActionFactory.DELETE.getCommandId(), new DeleteResolvableHandler(), true);
        getActionSupport().setAction(ActionFactory.DELETE.getId(), deleteAction);
        getActionSupport().setAction(ActionFactory.DELETE.getCommandId(), deleteAction);

        IAction saveAction = createSaveAction();
        getActionSupport().setAction(ActionFactory.SAVE.getId(), saveAction);
        getActionSupport().setAction(ActionFactory.SAVE.getCommandId(), saveAction);
    }

    /**
     * A runnable that is already an IAction is stored under its own id, and both id arguments are
     * ignored; any other runnable gets a new wrapper Action carrying the given ids.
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
     * Lazily builds this editor's single SaveAction; the lock is the SaveAction class object, so
     * every instance of this editor type shares it.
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
     * Static, and does nothing unless FORCE_SHORTCUT_OVERRIDE holds; for each of the five standard
     * commands it binds a fresh DelegateAction over the given action support to that command's
     * shortcut on the control.
     */
    public static void overrideShortCuts(Control control, IActionSupport actionSupport) {
        if (FORCE_SHORTCUT_OVERRIDE) {
            for (ActionFactory actionFactory : Arrays.asList(ActionFactory.SAVE, ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.SELECT_ALL, ActionFactory.DELETE)) {
                IAction action = new DelegateAction(actionSupport);
                action.setActionDefinitionId(actionFactory.getCommandId());
                action.setId(actionFactory.getId());
                ViewUtils.overrideShortcut(control, actionFactory.getCommandId(), action, false);
            }
        }
    }

    public void activate() {
        getSite().getWorkbenchWindow().getActivePage().activate(this);
    }

    @Override
    public boolean closeIfNotModifiedRecently() {
        // Returns true only if the editor was closed. A recently modified editor is not closed but
        // has its flag cleared, so a second call closes it once it holds no unsaved edits.
        boolean closed = false;
        if (hasBeenModifiedRecently()) {
            setModifiedRecently(isDirty());
        } else {
            close(false);
            closed = true;
        }
        return closed;
    }

    @Override
    public void reload() {
        // The editor is reopened only when this call actually closed it and the input has an
        // artefact; a recently modified editor stays open with its flag updated.
        MSTransformationArtefact artifact = this.getResolvableEditorInput().getArtefact();
        if (closeIfNotModifiedRecently() && (artifact != null)) {
            ITransformationEditorHelper.SYNCHRONIZED.openEditor(artifact);
        }
    }

    public IResolvableEditor getSelf() {
        return WorkbenchUtil.synchronize(IResolvableEditor.class, this);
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
        fDataContainer = null;
    }

}
