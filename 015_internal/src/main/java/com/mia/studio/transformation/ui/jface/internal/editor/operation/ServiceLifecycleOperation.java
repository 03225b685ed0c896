/*
 * Adds a service to a project unit or removes one from it as an undoable operation, recording at
 * construction every attribute needed to rebuild the service. The fForCreation flag sets the
 * direction: execute and redo add for a creation operation and remove for a deletion, while undo
 * runs the opposite step. Static factories build creation, deletion, copy and drop operations, and
 * group a delete with an add for move and factory switch. Those groups, and the group built for
 * several dropped services, control saving by turning off saving on each step and letting the
 * composite save once.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.operation;

import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.core.internal.util.ProjectUnitReference;
import com.mia.studio.transformation.ui.jface.internal.dnd.ServiceData;
import com.mia.studio.transformation.ui.jface.internal.dnd.UnitElementTransferHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.Service.Parameter;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.java.JavaService;

/**
 * {@link IUndoableOperation} for creating, removing and moving services.
 */
public class ServiceLifecycleOperation extends AbstractResolvableEditionOperation {

	/**
	 * A reference rather than the unit itself is stored; each add or remove resolves the unit
	 * again through getUnit().
	 */
	private final ProjectUnitReference fProvider;
	private final String fServiceName;
	private final TypeKind fReturnType;
	private final List<Parameter> fParameters;
	private final ServiceFactory fServiceKind;
	private final boolean fForCreation;
	/**
	 * Holds the service created by the latest doAdd; doRemove resets it to null.
	 */
	private Service fLastResult;
	private final String fBody;
	private final VisibilityKind fVisibility;
	/**
	 * Only the add step reads this and fDocumentation; they are applied after the service is
	 * created.
	 */
	private boolean fServiceEnabled;
	private String fDocumentation;

	/**
	 * Create a new service creation operation.
	 * 
	 * @param provider
	 * @param serviceName
	 * @param returnType
	 * @param kind
	 * @param parameters
	 * @param visibility
	 * @param initialBody
	 */
	protected ServiceLifecycleOperation(ProjectUnit provider, String serviceName, TypeKind returnType, ServiceFactory kind,
	        List<Parameter> parameters, VisibilityKind visibility, String initialBody) {
		super(Messages.ServiceLifecycleOperation_NewService);

		// The parameter list is copied, so later changes to the caller's list do not affect this
		// operation; documentation stays null and enabled stays true unless the setters are
		// called.
		fProvider = new ProjectUnitReference(provider);
		fServiceName = serviceName;
		fReturnType = returnType;
		fParameters = new ArrayList<Service.Parameter>(parameters);
		fServiceKind = kind;
		fVisibility = visibility;
		fBody = initialBody;
		fForCreation = true;
		fServiceEnabled = true;
	}

	/**
	 * Create a new service deletion operation.
	 * 
	 * @param service
	 */
	protected ServiceLifecycleOperation(Service service) {
		super(Messages.ServiceLifecycleOperation_DeleteService);

		// Everything needed to recreate the service on undo, including body, enabled state and
		// documentation, is captured now, before the service is removed.
		fProvider = new ProjectUnitReference((ProjectUnit) service.getProvider());
		fServiceName = service.getName();
		fReturnType = service.getReturnType();
		fParameters = Arrays.asList(service.getParameters());
		fServiceKind = service.getFactory();
		fVisibility = service.getVisibility();
		fBody = service.getBody();
		fServiceEnabled = service.isEnabled();
		fDocumentation = service.getDocumentation();
		fForCreation = false;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		final IStatus result;

		// A creation operation adds on execute; a deletion operation removes.
		if (fForCreation) {
			result = doAdd();
		} else {
			result = doRemove();
		}

		return result;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		final IStatus result;

		// Undo runs the inverse of execute, so undoing a deletion recreates the service from the
		// captured attributes.
		if (fForCreation) {
			result = doRemove();
		} else {
			result = doAdd();
		}

		return result;
	}

	/**
	 * Must be called only once the operation has been executed (post add).
	 * 
	 * @return
	 */
	public Service getResult() {
		// Returns null before the first add and after any remove.
		return fLastResult;
	}

	private IStatus doAdd() {
		IStatus result = Status.OK_STATUS;

		try {
			final ProjectUnit unit = fProvider.getUnit();
			/*
			 * Use default body if none have been provided
			 */
			String body = fBody;

			// A null body, as passed by newService, is replaced with the factory's default body.
			if (body == null) {
				body = fServiceKind.getDefaultBody();
			}

			// The parameter list is turned back into the array form that addService expects.
			fLastResult = unit.addService(fServiceKind, fServiceName, fParameters.toArray(new Parameter[fParameters.size()]),
			        fReturnType, body, fVisibility);

			fLastResult.setEnabled(isServiceEnabled());
			fLastResult.setDocumentation(getDocumentation());

			// Compiling and saving are skipped when saving is turned off, e.g. inside a composite
			// that saves once at the end.
			if (shouldSaveOnSuccess()) {
				/*
				 * Compile the just created Java service before saving.
				 */
				if (fLastResult instanceof JavaService) {
					((JavaService) fLastResult).compile();
				}

				saveAndReveal(fLastResult);
			}
		} catch (CoreException e) {
			// A CoreException keeps its own status; any other exception becomes an ERROR status
			// holding its message and cause.
			result = e.getStatus();
		} catch (Exception e) {
			result = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", e.getMessage(), e);
		}

		return result;
	}

	private IStatus doRemove() {
		IStatus result = Status.OK_STATUS;

		try {
			// Cleared first, so getResult returns null even when the lookup below fails.
			fLastResult = null;

			final ProjectUnit unit = fProvider.getUnit();
			// The service is found by name, parameter count and visibility, not by the full
			// parameter types; deleting foo(a, b) looks up ("foo", 2, visibility).
			final Service.FindResult findService = unit.findService(fServiceName, fParameters.size(), fVisibility);

			if (findService != null && findService.getService() != null) {
				final Service service = findService.getService();

				service.remove();

				if (shouldSaveOnSuccess()) {
					// The owning unit is saved and revealed, since the removed service no longer
					// exists.
					saveAndReveal(unit);
				}
			} else {
				// A missing service is reported as an ERROR status naming the service and the
				// parameter count, instead of throwing.
				result = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface",
				        MessageFormat.format(Messages.ServiceLifecycleOperation_ServiceNotFound, fServiceName, fParameters.size()));
			}
		} catch (CoreException e) {
			result = e.getStatus();
		} catch (Exception e) {
			result = new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Return whether the created service should be enable by default or not.
	 * 
	 * @return
	 */
	public boolean isServiceEnabled() {
		return fServiceEnabled;
	}

	/**
	 * Set whether the created service should be enable by default or not.
	 * 
	 * @param serviceEnabled
	 */
	public void setServiceEnabled(boolean serviceEnabled) {
		fServiceEnabled = serviceEnabled;
	}

	/**
	 * Return the documentation to be set on created service.
	 * 
	 * @return
	 */
	public String getDocumentation() {
		return fDocumentation;
	}

	/**
	 * Set the documentation to be set on created service.
	 * 
	 * @param documentation
	 */
	public void setDocumentation(String documentation) {
		fDocumentation = documentation;
	}

	/**
	 * Return a new service deletion operation.
	 * 
	 * @param toRemove
	 * @return
	 */
	public static ServiceLifecycleOperation deleteService(Service toRemove) {
		return new ServiceLifecycleOperation(toRemove);
	}

	/**
	 * Return a new service creation operation.
	 * 
	 * @param unit
	 * @param serviceName
	 * @param returnType
	 * @param signature
	 * @param serviceKind
	 * @param visibility
	 * @return
	 */
	public static ServiceLifecycleOperation newService(ProjectUnit unit, String serviceName, TypeKind returnType,
	        List<Parameter> signature, ServiceFactory serviceKind, VisibilityKind visibility) {
		// Passing a null body makes doAdd fall back to the factory's default body.
		return new ServiceLifecycleOperation(unit, serviceName, returnType, serviceKind, signature, visibility, null);
	}

	/**
	 * Return a new service copy operation.
	 * 
	 * @param toCopy
	 * @param target
	 * @return
	 */
	public static ServiceLifecycleOperation copyService(Service toCopy, ProjectUnit target) {
		// Only the signature, factory, visibility and body are copied; the copy is created enabled
		// and with no documentation unless the setters are used.
		return new ServiceLifecycleOperation(target, toCopy.getName(), toCopy.getReturnType(), toCopy.getFactory(),
		        Arrays.asList(toCopy.getParameters()), toCopy.getVisibility(), toCopy.getBody());
	}

	public static AbstractResolvableEditionOperation dropServices(List<ServiceData> toCopy, ProjectUnit target) {
		final AbstractResolvableEditionOperation result;

		// One service gives a plain operation; any other count, including zero, gives a composite,
		// which is empty when the list is empty.
		if (toCopy.size() == 1) {
			result = dropService(toCopy.get(0), target);
		} else {
			final CompositeResolvableEditionOperation opGroup = new CompositeResolvableEditionOperation("Copy services");

			for (ServiceData next : toCopy) {
				final ServiceLifecycleOperation subOperation = dropService(next, target);

				// Sub-operations do not save on their own; the group saves once, with a
				// synchronized save.
				subOperation.setSaveOnSuccess(false);
				opGroup.add(subOperation);
			}

			opGroup.setSaveOnSuccess(true);
			opGroup.setSynchronizeSave(true);
			result = opGroup;
		}

		return result;
	}

	/**
	 * Return a new operation creating a service from dropped service data.
	 * 
	 * @param toCopy
	 * @param target
	 * @return
	 */
	public static ServiceLifecycleOperation dropService(ServiceData toCopy, ProjectUnit target) {
		final ServiceLifecycleOperation result = new ServiceLifecycleOperation(target, toCopy.getName(), toCopy.getReturnType()
		        .toType(), ServiceFactory.getFactory(toCopy.getFactoryID()), UnitElementTransferHelper.toParameterList(toCopy
		        .getParameters()), toCopy.getVisibility(), toCopy.getBody());

		// The dropped service's enabled state is carried over; documentation is not.
		result.setServiceEnabled(toCopy.isEnabled());

		return result;
	}

	/**
	 * Return a new service move operation.
	 * 
	 * @param toMove
	 * @param target
	 * @return
	 */
	public static AbstractResolvableEditionOperation moveService(Service toMove, ProjectUnit target) {
		final ServiceLifecycleOperation deleteOperation = deleteService(toMove);
		final ServiceLifecycleOperation addOperation = copyService(toMove, target);
		// Compares by identity: moving within the same unit gives true, so neither step saves and
		// the group saves once; moving to another unit gives false, so each step saves its own
		// unit.
		final boolean synchronizeSave = toMove.getProvider() == target;

		deleteOperation.setSaveOnSuccess(!synchronizeSave);
		addOperation.setSaveOnSuccess(!synchronizeSave);

		final CompositeResolvableEditionOperation operationGroup = new CompositeResolvableEditionOperation(MessageFormat.format(
		        Messages.ServiceLifecycleOperation_MoveService, toMove.getShortSignature()));

		// Delete is added before add, so the source service is removed before its copy is created
		// in the target.
		operationGroup.add(deleteOperation);
		operationGroup.add(addOperation);
		operationGroup.setSynchronizeSave(synchronizeSave);

		return operationGroup;
	}

	/**
	 * Return a new service factory switch operation.
	 * 
	 * @param newFactory
	 * @param service
	 * @return
	 */
	public static AbstractResolvableEditionOperation switchFactory(ServiceFactory newFactory, Service service) {
		final ServiceLifecycleOperation deleteOperation = deleteService(service);
		// The replacement keeps the unit, name, signature, visibility, body, enabled state and
		// documentation, and changes only the factory.
		final ServiceLifecycleOperation addOperation = new ServiceLifecycleOperation((ProjectUnit) service.getProvider(),
		        service.getName(), service.getReturnType(), newFactory, Arrays.asList(service.getParameters()),
		        service.getVisibility(), service.getBody());

		addOperation.setServiceEnabled(service.isEnabled());
		addOperation.setDocumentation(service.getDocumentation());

		// Always true here, because the delete and the add both act on the service's own unit.
		final boolean synchronizeSave = true;

		deleteOperation.setSaveOnSuccess(!synchronizeSave);
		addOperation.setSaveOnSuccess(!synchronizeSave);

		final CompositeResolvableEditionOperation operationGroup = new CompositeResolvableEditionOperation(MessageFormat.format(
		        Messages.ServiceLifecycleOperation_MoveService, service.getShortSignature()));

		operationGroup.add(deleteOperation);
		operationGroup.add(addOperation);
		operationGroup.setSynchronizeSave(synchronizeSave);

		return operationGroup;
	}
}
