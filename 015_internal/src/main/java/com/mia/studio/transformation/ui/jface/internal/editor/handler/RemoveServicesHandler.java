/*
 * Deletes the selected services through undoable edit operations. doExecute gathers the Service
 * objects in the selection and passes them, with the active shell, to doRemove. doRemove builds
 * one delete operation for a single service, or a composite of per-service deletes for several,
 * and runs it under a progress dialog in the command context. checkEnablement enables the command
 * only when each selected resolvable is a writable service.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ServiceLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.Service;

public class RemoveServicesHandler extends AbstractResolvableEditionHandler {

	public static final String COMMAND_ID = "com.mia.studio.transformation.ui.jface.commands.DeleteServices"; //$NON-NLS-1$

	@Override
	protected Object doExecute(ExecutionEvent aEvent, IAdaptable aCommandContext) throws ExecutionException {
		List<Service> services = getFromSelection(aEvent, Service.class);
		// An empty selection does nothing and opens no dialog; the handler returns null as the
		// command result either way.
		if (!services.isEmpty()) {
			Shell shell = HandlerUtil.getActiveShell(aEvent);
			doRemove(shell, services, aCommandContext);
		}
		return null;
	}

	/**
	 * aServices must be non-null. An empty list takes the composite path with no children, so
	 * nothing runs. deleteService may return null for a service: in the single case nothing runs,
	 * and in the composite case that service is skipped.
	 */
	public static void doRemove(Shell aShell, List<Service> aServices, IAdaptable aCommandContext) {
		AbstractResolvableEditionOperation operation = null;
		if (aServices.size() == 1) {
			operation = ServiceLifecycleOperation.deleteService(aServices.get(0));
		} else {
			CompositeResolvableEditionOperation operationGroup = new CompositeResolvableEditionOperation(
					Messages.RemoveImportHandler_DeleteImports);
			for (Service service : aServices) {
				AbstractResolvableEditionOperation childOp = ServiceLifecycleOperation.deleteService(service);
				if (childOp != null) {
					operationGroup.add(childOp);
				}
			}
			// If every child came back null the group is dropped, operation stays null and nothing
			// is run.
			if (operationGroup.hasChildren()) {
				operationGroup.setSynchronizeSave(true);
				operation = operationGroup;
			}
		}
		if (operation != null) {
			AbstractResolvableEditionOperation.runWithMonitor(aShell, operation, aCommandContext);
		}
	}

	/**
	 * Returns true only when the selection is non-empty and every resolvable is a non-read-only
	 * Service; the loop stops at the first mismatch. A null or empty selection leaves enabled
	 * false. For example, two writable services plus one read-only service give false.
	 */
	@Override
	protected boolean checkEnablement(IAdaptable aCommandContext) {
		ISelection selection = IAdapterUtils.adapt(aCommandContext, ISelection.class);
		List<Resolvable> resolvables;
		if (selection == null) {
			resolvables = Collections.emptyList();
		} else {
			resolvables = ViewUtils.collectFromSelection(selection, Resolvable.class, new ArrayList<Resolvable>());
		}
		boolean enabled = false;
		for (Resolvable resolvable : resolvables) {
			enabled = (resolvable instanceof Service && !((Service) resolvable).isReadOnly());
			if (!enabled) {
				break;
			}
		}
		return enabled;
	}
}
