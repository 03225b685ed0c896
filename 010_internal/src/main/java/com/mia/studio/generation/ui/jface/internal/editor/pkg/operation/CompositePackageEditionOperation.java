/*
 * Groups undoable operations into one history entry and runs them in insertion order. By default
 * execute wraps the run in a WorkspaceModifyOperation so the children's workspace changes form one
 * batched workspace operation; a setter turns this off. Redo runs the children in order and undo
 * runs them in reverse, each child taking an equal share of the progress monitor. Every pass
 * merges the children's statuses through DebugUtils.aggregate. Edition context and ignore-context
 * settings are passed down to children that are package edition operations.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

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

public class CompositePackageEditionOperation extends AbstractPackageEditionOperation implements ICompositeOperation {

	/**
	 * List order is execution order; add and remove ignore null.
	 */
	protected final List<IUndoableOperation> children = new ArrayList<IUndoableOperation>();

	private boolean useWorkspaceModifyOperation = true;

	public CompositePackageEditionOperation(String label) {
		super(label);
	}

	public void add(IUndoableOperation operation) {
		if (operation != null) {
			children.add(operation);
		}
	}

	public void remove(IUndoableOperation operation) {
		if (operation != null) {
			children.remove(operation);
		}
	}

	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}

		return false;
	}

	public boolean isUseWorkspaceModifyOperation() {
		return useWorkspaceModifyOperation;
	}

	public void setUseWorkspaceModifyOperation(boolean useWorkspaceModifyOperation) {
		this.useWorkspaceModifyOperation = useWorkspaceModifyOperation;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		// The status array is sized before anything runs. A child added during execution is not
		// run in this pass, and slot i receives the status of the child at index i.
		final IStatus[] allStatus = new IStatus[children.size()];

		if (useWorkspaceModifyOperation) {
			WorkspaceModifyOperation modifyOperation = new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor progressMonitor)
						throws CoreException, InvocationTargetException, InterruptedException {
					try {
						doExecute(progressMonitor, info, allStatus);
					} catch (ExecutionException ex) {
						throw new InvocationTargetException(ex);
					}
				}
			};

			try {
				modifyOperation.run(monitor);
			} catch (InvocationTargetException e) {
				// An ExecutionException from a child leaves WorkspaceModifyOperation wrapped in an
				// InvocationTargetException. It is unwrapped here so callers see the child's own
				// message and cause.
				throw new ExecutionException(e.getTargetException().getMessage(), e.getTargetException());
			} catch (InterruptedException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		} else {
			doExecute(monitor, info, allStatus);
		}

		return DebugUtils.aggregate(allStatus);
	}

	protected void doExecute(IProgressMonitor progressMonitor, final IAdaptable info, final IStatus[] allStatus)
			throws ExecutionException {
		// Each child gets ten work units: three children give a total of 30, and each newChild(10)
		// claims a third.
		SubMonitor subMonitor = SubMonitor.convert(progressMonitor, getLabel(), allStatus.length * 10);

		for (int i = 0; i < allStatus.length; i++) {
			IUndoableOperation subOperation = children.get(i);
			allStatus[i] = subOperation.execute(subMonitor.newChild(10), info);
		}
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Redo and undo run the children directly, without the workspace batching that execute
		// uses.
		IStatus[] allStatus = new IStatus[children.size()];
		SubMonitor subMonitor = SubMonitor.convert(monitor,
				MessageFormat.format(Messages.CompositePackageEditionOperation_Redoing, getLabel()),
				allStatus.length * 10);

		for (int i = 0; i < allStatus.length; i++) {
			allStatus[i] = children.get(i).redo(subMonitor.newChild(10), info);
		}

		return DebugUtils.aggregate(allStatus);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus[] allStatus = new IStatus[children.size()];
		SubMonitor subMonitor = SubMonitor.convert(monitor,
				MessageFormat.format(Messages.CompositePackageEditionOperation_Undoing, getLabel()),
				allStatus.length * 10);

		// i counts down from size to 1, so child i-1 is undone and its status is stored at size-i.
		// With three children, child 2 goes to slot 0, child 1 to slot 1 and child 0 to slot 2.
		for (int i = allStatus.length; i > 0; i--) {
			allStatus[allStatus.length - i] = children.get(i - 1).undo(subMonitor.newChild(10), info);
		}

		return DebugUtils.aggregate(allStatus);
	}

	@Override
	public void setEditionContext(IAdaptable context) {
		// Children added after this call do not receive the context unless it is set again.
		super.setEditionContext(context);

		for (IUndoableOperation child : children) {
			if (child instanceof AbstractPackageEditionOperation) {
				((AbstractPackageEditionOperation) child).setEditionContext(context);
			}
		}
	}

	@Override
	public void setIgnoreContext(boolean ignoreContext) {
		super.setIgnoreContext(ignoreContext);

		for (IUndoableOperation child : children) {
			if (child instanceof AbstractPackageEditionOperation) {
				((AbstractPackageEditionOperation) child).setIgnoreContext(ignoreContext);
			}
		}
	}
}
