/*
 * Adds or removes a named import on a project unit as an undoable operation. fCreate sets the
 * direction: execute performs it, undo performs the opposite and redo repeats execute. After a
 * change, when save on success is enabled, the affected element is saved and revealed. A
 * CoreException shows an error message and returns its status.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.operation;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.core.internal.util.ProjectUnitReference;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetImport;

public class ImportLifecycleOperation extends AbstractResolvableEditionOperation {
	/**
	 * The unit is reached through this reference and fetched again by getUnit on each execute and
	 * undo.
	 */
	private final ProjectUnitReference fProviderRef;
	private final String fImportName;
	private final boolean fCreate;

	protected ImportLifecycleOperation(ProjectUnit aProvider, String aImportName, boolean aCreate) {
		super(getLabel(aCreate));
		fProviderRef = new ProjectUnitReference(aProvider);
		fImportName = aImportName;
		fCreate = aCreate;
	}

	/**
	 * For aCreate true the add message fills the "{0} import" pattern; otherwise the remove
	 * message does.
	 */
	private static String getLabel(boolean aCreate) {
		return MessageFormat.format("{0} import", aCreate ? Messages.ImportLifecycleOperation_Add
				: Messages.ImportLifecycleOperation_Remove);
	}

	@Override
	public IStatus execute(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		IStatus status = Status.OK_STATUS;
		try {
			Resolvable toReveal = null;
			ProjectUnit unit = fProviderRef.getUnit();
			if (fCreate) {
				toReveal = unit.addImport(fImportName);
			} else {
				// Removing an import that is absent changes nothing, reveals nothing and returns
				// OK.
				ServiceSetImport setImport = unit.getImport(fImportName);
				if (setImport != null) {
					// The container is taken before the import is removed and is then saved and
					// revealed.
					toReveal = setImport.getContainer();
					setImport.remove();
				}
			}
			if (shouldSaveOnSuccess() && toReveal != null) {
				saveAndReveal(toReveal);
			}
		} catch (CoreException ex) {
			showErrorMessage(getLabel(), MessageFormat.format(
					Messages.ImportLifecycleOperation_ImportLifecycleErrorMessage, fImportName, fCreate ? Messages.ImportLifecycleOperation_add : Messages.ImportLifecycleOperation_remove));
			status = ex.getStatus();
		}
		return status;
	}

	@Override
	public IStatus redo(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		return execute(aMonitor, aContext);
	}

	@Override
	public IStatus undo(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		IStatus status = Status.OK_STATUS;
		try {
			Resolvable toReveal = null;
			ProjectUnit unit = fProviderRef.getUnit();
			if (fCreate) {
				ServiceSetImport setImport = unit.getImport(fImportName);
				if (setImport != null) {
					// Undoing a create reveals the unit itself.
					toReveal = unit;
					setImport.remove();
				}
			} else {
				toReveal = unit.addImport(fImportName);
			}
			if (shouldSaveOnSuccess() && toReveal != null) {
				saveAndReveal(toReveal);
			}
		} catch (CoreException ex) {
			showErrorMessage(getLabel(), MessageFormat.format(
					Messages.ImportLifecycleOperation_ImportLifecycleErrorMessage, fImportName, fCreate ? Messages.ImportLifecycleOperation_add : Messages.ImportLifecycleOperation_remove));
			status = ex.getStatus();
		}
		return status;
	}

	public static ImportLifecycleOperation addImport(ProjectUnit aUnit, ServiceSet aObject) {
		return new ImportLifecycleOperation(aUnit, aObject.getName(), true);
	}

	public static ImportLifecycleOperation addImport(ProjectUnit aUnit, String aObject) {
		return new ImportLifecycleOperation(aUnit, aObject, true);
	}

	public static ImportLifecycleOperation removeImport(ProjectUnit aUnit, String aObject) {
		return new ImportLifecycleOperation(aUnit, aObject, false);
	}

	public static ImportLifecycleOperation removeImport(ServiceSetImport aObject) {
		// Requires the import's container to be a ProjectUnit; any other container makes the cast
		// throw.
		return removeImport((ProjectUnit) (Object) aObject.getContainer(), aObject.getName());
	}
}
