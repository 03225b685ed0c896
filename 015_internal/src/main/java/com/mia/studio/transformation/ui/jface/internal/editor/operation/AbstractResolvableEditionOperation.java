/*
 * Base for undoable edits on resolvables, holding a label, a duplicate-free list of undo contexts
 * and an optional edition context that subclasses query through getContextData. Setting the
 * edition context also registers any undo context it adapts to. Execute, undo and redo are allowed
 * only while the operation is bound to an editor or told to ignore context. runWithMonitor fills a
 * missing edition context and runs the operation in a progress dialog, turning failures into an
 * error status. saveAndReveal opens, saves and shows a changed element after an edit.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.operation;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.EditorUndoContext;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.IProgressService;

public abstract class AbstractResolvableEditionOperation implements IUndoableOperation {
    /**
     * Timeout handed to JobActivityWaiter when saveAndReveal waits for workspace activity after a
     * save.
     */
    protected static final int SAVE_AND_REVEAL_WORKSPACE_WAIT_TIMEOUT = 40000;

    /**
     * Adapted to find the editor, the undo context and the shell; null until setEditionContext or
     * runWithMonitor sets it.
     */
    private IAdaptable fEditionContext;
    private final List<IUndoContext> fContexts;
    private String fLabel;
    private boolean fIgnoreContext;

    /**
     * True by default; subclasses read it to decide whether to save and reveal after a change.
     */
    private boolean fSaveOnSuccess;

    protected AbstractResolvableEditionOperation(String aLabel) {
        fLabel = aLabel;
        fContexts = new ArrayList<IUndoContext>();
        fSaveOnSuccess = true;
    }

    /**
     * Returns null when no edition context is set or when it does not adapt to aClass.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getContextData(Class<T> aClass) {
        T res = null;
        if (getEditionContext() != null) {
            res = IAdapterUtils.adapt(getEditionContext(), aClass);
        }
        return res;
    }

    public final IAdaptable getEditionContext() {
        return fEditionContext;
    }

    /**
     * Undo contexts added from an earlier edition context stay registered; a null context only
     * clears the field.
     */
    public void setEditionContext(IAdaptable aEditionContext) {
        fEditionContext = aEditionContext;
        if (fEditionContext != null) {
            IUndoContext context = getContextData(IUndoContext.class);
            if (context != null) {
                addContext(context);
            }
        }
    }

    public boolean isIgnoreContext() {
        return fIgnoreContext;
    }

    /**
     * @param aIgnoreContext the ignoreContext to set
     */
    public void setIgnoreContext(boolean aIgnoreContext) {
        fIgnoreContext = aIgnoreContext;
    }

    @Override
    public void addContext(IUndoContext aContext) {
        if (!fContexts.contains(aContext)) {
            fContexts.add(aContext);
        }
    }

    /**
     * canExecute, canUndo and canRedo all rely on this, so an operation with no edition context
     * and no ignore flag can never run.
     */
    protected final boolean isBoundToAnEditor() {
        if (isIgnoreContext() || getContextData(IResolvableEditor.class) != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canExecute() {
        return isBoundToAnEditor();
    }

    @Override
    public boolean canRedo() {
        return isBoundToAnEditor();
    }

    @Override
    public boolean canUndo() {
        return isBoundToAnEditor();
    }

    @Override
    public void dispose() {
    }

    @Override
    public final IUndoContext[] getContexts() {
        // Returns a new array, so changing it does not touch the internal list.
        return fContexts.toArray(new IUndoContext[fContexts.size()]);
    }

    @Override
    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String aName) {
        fLabel = aName;
    }

    /**
     * Scans from the last context to the first and stops at the first match. When aContext is a
     * disposed EditorUndoContext, only aContext.matches(stored) counts; otherwise
     * stored.matches(aContext) is also tried. A null aContext fails the assertion.
     */
    @Override
    public final boolean hasContext(IUndoContext aContext) {
        Assert.isNotNull(aContext);
        boolean found = false;
        // A disposed editor context only matches in one direction.
        boolean useEquals = (aContext instanceof EditorUndoContext && ((EditorUndoContext) aContext).isDisposed());
        for (int index = fContexts.size() - 1; index > -1 && !found; index--) {
            IUndoContext context = fContexts.get(index);
            found = aContext.matches(context) || (!useEquals && context.matches(aContext));
        }
        return found;
    }

    @Override
    public void removeContext(IUndoContext aContext) {
        fContexts.remove(aContext);
    }

    @Override
    public String toString() {
        // Each context is followed by a comma, so the label "Add import" with contexts A and B
        // gives "Add import(A,B,)".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getLabel());
        stringBuffer.append('(');
        for (IUndoContext context : fContexts) {
            stringBuffer.append(context.toString());
            stringBuffer.append(',');
        }
        stringBuffer.append(')');
        return stringBuffer.toString();
    }

    /**
     * Configure the operation to operate in context of the active editor.
     */
    public final void configureForActiveEditor() {
        // If no active editor is returned, the edition context becomes null and no undo context is
        // added.
        setEditionContext(ITransformationEditorHelper.INSTANCE.getActiveResolvableEditor());
    }

    /**
     * Nothing happens when no editor opens for aResolvable. Failures wrapped in
     * UndeclaredThrowableException are unwrapped and rethrown as an error CoreException, while
     * interruption is only logged.
     */
    public static void saveAndReveal(Resolvable aResolvable) throws CoreException {
        try {
            IResolvableEditor editor = ITransformationEditorHelper.SYNCHRONIZED.openEditorFor(aResolvable);
            if (editor != null) {
                editor = WorkbenchUtil.synchronize(IResolvableEditor.class, editor);
                editor.save(false);
                IProgressService progressService = editor.getEditorSite().getService(
                        IProgressService.class);
                // Without a progress service the wait runs on the current thread with no monitor;
                // otherwise it runs under a busy cursor.
                if (progressService == null) {
                    JobActivityWaiter.waitForWorkspaceActivity(SAVE_AND_REVEAL_WORKSPACE_WAIT_TIMEOUT, null);
                } else {
                    progressService = WorkbenchUtil.synchronize(IProgressService.class,
                            progressService);
                    try {
                        progressService.busyCursorWhile(new IRunnableWithProgress() {

                            @Override
                            public void run(IProgressMonitor aMonitor) throws InvocationTargetException,
                                    InterruptedException {
                                JobActivityWaiter.waitForWorkspaceActivity(SAVE_AND_REVEAL_WORKSPACE_WAIT_TIMEOUT,
                                        aMonitor);
                            }
                        });
                    } catch (InvocationTargetException ex) {
                        // A failure during the wait is only logged, and the element is still
                        // revealed.
                        MiaStudioLogger.logWarning(WorkbenchUtil.unwrapRealCause(ex),
                                TransformationUiJfacePlugin.getDefault());
                    }
                }
                if (aResolvable != null) {
                    editor.revealElement(aResolvable, true);
                }
            }
        } catch (UndeclaredThrowableException ex) {
            Throwable exception = WorkbenchUtil.unwrapRealCause(ex);
            throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                    exception.getMessage(), exception));
        } catch (InterruptedException ex) {
            MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
        }
    }

    /**
     * Run this operation in ProgressMonitor. User must check return to see if OK.
     * 
     * @param aShell the shell to open monitor
     * @param aOperation the operation to run
     * @param aContext the operation content
     * @return OK status if operation terminates normally, an error status otherwise.
     */
    public static IStatus runWithMonitor(Shell aShell, final AbstractResolvableEditionOperation aOperation,
            final IAdaptable aContext) {
        // Stays OK unless the run fails; an InterruptedException is only logged, so it also
        // returns OK.
        IStatus status = Status.OK_STATUS;
        // An edition context already on the operation is kept; aContext only fills a missing one,
        // but is always passed to the run.
        if (aOperation.getEditionContext() == null) {
            aOperation.setEditionContext(aContext);
        }
        ProgressMonitorDialog pmd = new ProgressMonitorDialog(aShell);
        try {
            // With fork set to true the runnable runs outside the UI thread, and with cancelable
            // set to true the dialog offers a cancel button.
            pmd.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        ViewUtils.runUndoableOperation(aOperation, aMonitor, aContext);
                    } catch (ExecutionException ex) {
                        // ExecutionException cannot pass through the IRunnableWithProgress
                        // signature, so it is wrapped here and becomes an ERROR status below.
                        throw new InvocationTargetException(ex);
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            status = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", ex.getMessage(), ex); //$NON-NLS-1$
        } catch (InterruptedException ex) {
            MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
        }
        return status;
    }

    /**
     * Shows nothing when the edition context does not adapt to a Shell.
     */
    protected void showErrorMessage(final String aTitle, final String aMessage) {
        Shell shell = getContextData(Shell.class);
        if (shell != null) {
            MessageDialog.openInformation(shell, aTitle, aMessage);
        }
    }

    public void setSaveOnSuccess(boolean aValue) {
        fSaveOnSuccess = aValue;
    }

    public boolean shouldSaveOnSuccess() {
        return fSaveOnSuccess;
    }
}
