package com.mia.studio.transformation.ui.jface.internal.editor.rst.operation;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * A composite {@link IUndoableOperation}. It executes, redoes and undoes its
 * children before returning an aggregate result.
 * Note that this composite also accepts {@link AbstractResolvableEditionOperation}
 * children instances. In this case, the edition context, the ignore-context
 * flag and the save-on-success flag set on this composite are propagated to
 * those children.
 * 
 */
public class CompositeResolvableEditionOperation extends AbstractResolvableEditionOperation implements ICompositeOperation {

    /**
     * the child operations
     */
    protected final List<IUndoableOperation> fChildren = new ArrayList<IUndoableOperation>();

    /**
     * <code>true</code> if this operation should use the workspace modify operation
     */
    private boolean fUseWorkspaceModifyOperation = true;

    /**
     * Flag to synchronize the children save. If <code>true</code>, the
     * {@link AbstractResolvableEditionOperation#setSaveOnSuccess(boolean)}
     * will be updated for each execute, redo and undo operation. The flag will
     * be true only for the last child of an operation (it will be recomputed
     * on a per-operation basis).
     */
    private boolean fSynchronizeSave;

    /**
     * Constructor
     * 
     * @param label
     *            the operation label
     */
    public CompositeResolvableEditionOperation(String label) {
        super(label);
    }

    /**
     * Add an operation
     * 
     * @param operation
     *            the operation to add. <code>null</code> is ignored.
     */
    public void add(final IUndoableOperation operation) {
        // A null operation is dropped so the child list never holds null, which the loops rely on
        // when calling each child.
        if (operation != null) {
            fChildren.add(operation);
        }
    }

    /**
     * Remove an operation
     * 
     * @param operation
     *            the operation to remove. <code>null</code> is ignored.
     */
    public void remove(final IUndoableOperation operation) {
        if (operation != null) {
            // Removes only the first occurrence if the same operation was added more than once.
            fChildren.remove(operation);
        }
    }

    /**
     * @return <code>true</code> if this composite has children
     */
    public boolean hasChildren() {
        if (fChildren.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return the useWorkspaceModifyOperation flag
     */
    public boolean isUseWorkspaceModifyOperation() {
        return fUseWorkspaceModifyOperation;
    }

    /**
     * @param useWorkspaceModifyOperation useWorkspaceModifyOperation to set
     */
    public void setUseWorkspaceModifyOperation(boolean useWorkspaceModifyOperation) {
        this.fUseWorkspaceModifyOperation = useWorkspaceModifyOperation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.operations.IUndoableOperation#execute
     */
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {

        // The array is sized from the children present at call time; a child added during
        // execution is not run in this pass, and with no children the aggregate is built from an
        // empty array.
        final IStatus[] allStatus = new IStatus[fChildren.size()];

        // Running inside a WorkspaceModifyOperation batches the children's workspace changes into
        // one workspace operation; the other branch runs them directly on the calling thread.
        if (fUseWorkspaceModifyOperation) {
            WorkspaceModifyOperation modifyOperation = new WorkspaceModifyOperation() {

                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
                    try {
                        doExecute(monitor, info, allStatus);
                    } catch (ExecutionException ex) {
                        // The workspace operation's execute cannot throw ExecutionException, so it
                        // is wrapped here and unwrapped again below.
                        throw new InvocationTargetException(ex);
                    }
                }
            };

            try {
                modifyOperation.run(monitor);
            } catch (InvocationTargetException e) {
                // The wrapped child failure is rethrown with the child's own message and cause, so
                // callers see the same ExecutionException shape as on the direct branch.
                throw new ExecutionException(e.getTargetException().getMessage(), e.getTargetException());
            } catch (InterruptedException e) {
                // Cancellation of the workspace operation is also reported as an
                // ExecutionException because this method may throw only that type.
                throw new ExecutionException(e.getMessage(), e);
            }
        } else {
            doExecute(monitor, info, allStatus);
        }

        // Statuses are aggregated in child order, one entry per child.
        return DebugUtils.aggregate(allStatus);
    }

    /**
     * Execute the operation
     * 
     * @param monitor
     *            the progress monitor
     * @param info
     *            the adaptable passed to the children
     * @param allStatus
     *            receives the status of each child, in order
     * @throws ExecutionException
     *             if a child fails to execute
     */
    protected void doExecute(final IProgressMonitor monitor, final IAdaptable info, final IStatus[] allStatus) throws ExecutionException {
        // Each child gets 10 ticks of the total, so with three children the monitor spans 30 ticks
        // and every child's newChild(10) consumes an equal share.
        final SubMonitor convert = SubMonitor.convert(monitor, getLabel(), allStatus.length * 10);

        for (int i = 0; i < allStatus.length; i++) {
            final IUndoableOperation subOperation = fChildren.get(i);

            // When saves are synchronized, only the final child gets save-on-success set to true
            // and every earlier one is set to false, so a save happens once after the whole
            // sequence rather than after each step.
            if (shouldSynchronizeSave() && subOperation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)subOperation).setSaveOnSuccess(i == allStatus.length-1);
            }

            // A child that throws stops the loop; later slots stay null and no aggregate is
            // returned, since the exception propagates.
            allStatus[i] = subOperation.execute(convert.newChild(10), info);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.operations.IUndoableOperation#redo
     */
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        final IStatus[] allStatus = new IStatus[fChildren.size()];
        // Redo uses no workspace modify operation, whatever fUseWorkspaceModifyOperation says;
        // only execute honours that flag.
        final SubMonitor convert = SubMonitor.convert(monitor,
                MessageFormat.format(Messages.CompositeResolvableEditionOperation_Redoing, getLabel()), allStatus.length * 10);

        for (int i = 0; i < allStatus.length; i++) {
            final IUndoableOperation subOperation = fChildren.get(i);
            
            if (shouldSynchronizeSave() && subOperation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)subOperation).setSaveOnSuccess(i == allStatus.length-1);
            }
            
            allStatus[i] = subOperation.redo(convert.newChild(10), info);
        }

        return DebugUtils.aggregate(allStatus);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.operations.IUndoableOperation#undo
     */
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        final IStatus[] allStatus = new IStatus[fChildren.size()];
        // Undo, like redo, runs the children directly on the calling thread.
        final SubMonitor convert = SubMonitor.convert(monitor,
                MessageFormat.format(Messages.CompositeResolvableEditionOperation_Undoing, getLabel()), allStatus.length * 10);

        // undo in reverse order
        for (int i = allStatus.length; i > 0; i--) {
            final int cursor = i - 1;
            
            final IUndoableOperation subOperation = fChildren.get(cursor);
            
            // During undo the first child is the one run last, so it alone gets the
            // save-on-success flag when saves are synchronized; execute and redo pick the last
            // child instead.
            if (shouldSynchronizeSave() && subOperation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)subOperation).setSaveOnSuccess(cursor == 0);
            }
            
            // Undo walks the children backwards but fills statuses forwards: with three children,
            // undoing child 2 writes slot 0, child 1 slot 1 and child 0 slot 2, so the aggregate
            // lists results in undo order.
            allStatus[allStatus.length - i] = fChildren.get(cursor).undo(convert.newChild(10), info);
        }

        return DebugUtils.aggregate(allStatus);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation#setEditionContext(org.eclipse.core.runtime.IAdaptable)
     */
    @Override
    public void setEditionContext(IAdaptable editionContext) {
        super.setEditionContext(editionContext);

        // Only children already added receive the context; a child added afterwards keeps whatever
        // context it had.
        for (IUndoableOperation operation : fChildren) {
            if (operation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)operation).setEditionContext(editionContext);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation#setIgnoreContext(boolean)
     */
    @Override
    public void setIgnoreContext(boolean ignoreContext) {
        super.setIgnoreContext(ignoreContext);

        // Like the edition context, the ignore flag reaches only children present at the time of
        // this call.
        for (IUndoableOperation operation : fChildren) {
            if (operation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)operation).setIgnoreContext(ignoreContext);
            }
        }
    }

    /**
     * @param value Flag to indicate to synchronize the save.
     */
    public void setSynchronizeSave(boolean value) {
        fSynchronizeSave = value;
    }
    
    /**
     * @return <code>true</code> if save synchronisation must be done. <code>false</code> otherwise.
     */
    public boolean shouldSynchronizeSave() {
        return fSynchronizeSave;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation#setSaveOnSuccess(boolean)
     */
    @Override
    public void setSaveOnSuccess(boolean saveOnSuccess) {
        super.setSaveOnSuccess(saveOnSuccess);
        
        // Setting the flag directly overwrites every child's value; a later execute, redo or undo
        // with synchronized save will recompute it per child.
        for (IUndoableOperation operation : fChildren) {
            if (operation instanceof AbstractResolvableEditionOperation) {
                ((AbstractResolvableEditionOperation)operation).setSaveOnSuccess(saveOnSuccess);
            }
        }
    }
}
