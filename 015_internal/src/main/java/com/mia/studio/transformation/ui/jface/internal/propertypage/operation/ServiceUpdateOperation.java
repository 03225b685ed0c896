/*
 * Applies edited service data held in a ServiceInfos snapshot to an existing Service. run() first
 * compares the service with the new data, and only when something differs it writes every field,
 * rebinds the service and, if the kind changed, switches its factory through an undoable
 * operation. When the service has an open editor and the save gives an OK status, the editor is
 * saved, Java services are compiled and the editor is reopened. The status is stored in a field
 * and read back through getResult() after run(). A factory switch can replace the edited service
 * with the one found again in its provider.
 */
package com.mia.studio.transformation.ui.jface.internal.propertypage.operation;

import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ServiceLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.ServiceInfos;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

import scriptor.trans.rules.CompilableService;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.java.JavaService;

public class ServiceUpdateOperation {

	/**
	 * Upper bound passed to the workspace-activity wait after a Java service is compiled.
	 */
	private static final int BUILD_TIMEOUT = 10000;

	/**
	 * Not final because a factory switch reassigns it, so getService() may return a different
	 * object after run().
	 */
	private Service fEditedElement;
	private final ServiceInfos fNewData;
	/**
	 * Starts as OK and is overwritten only at the end of basicSaveElement, so getResult() reports
	 * OK until run() has finished.
	 */
	private IStatus fStatus;

	public ServiceUpdateOperation(Service aService, ServiceInfos newData) {
		fEditedElement = aService;
		fNewData = newData;
		fStatus = Status.OK_STATUS;
	}

	public Service getService() {
		return fEditedElement;
	}

	public ServiceInfos getNewData() {
		return fNewData;
	}

	public void run() {
		basicSaveElement();
	}


	/**
	 * True as soon as any one of signature, body, documentation, enabled flag, factory or
	 * visibility differs from the new data.
	 */
	private boolean serviceHasChanged(Service service) {
		return (! signatureNotModified(service))
				||(! service.getBody().equals(getBody()))
				||(! service.getDocumentation().equals(getDocumentation()))
				|| (service.isEnabled() != isServiceEnabled())
				|| (! service.getFactory().equals(getServiceKind()))
				|| (! service.getVisibility().equals(getVisibility()));
	}

	/**
	 * Saves the content of the fields, without performing constraint checks
	 */
	protected void basicSaveElement() {
		IStatus status = Status.OK_STATUS;
		Service service = getService();
		IResolvableEditor editor = ITransformationEditorHelper.INSTANCE.findEditor(service);

		if((editor != null) && (service instanceof CompilableService))
			editor.revealElement(null, false);

		// When nothing differs, status stays OK, so the editor below is still saved and reopened
		// without the service being touched.
		if(serviceHasChanged(service))
			status = doBasicSaveElement(service, editor);


		if(editor != null) {
			if(status.isOK()) {
				editor.save(false);
				service = getService(); // the service may have been replaced when its factory was switched
				if(service instanceof JavaService)
					compileService(service);
				if(service != null)
					ITransformationEditorHelper.INSTANCE.openEditorFor(service);
			}
		}

		// An error status from doBasicSaveElement also skips the editor save, the compile and the
		// reopen above.
		fStatus = status;
	}

	/**
	 * Performs compilation of the given service
	 * @param service the service to compile
	 */
	private static void compileService(Service service) {
		((JavaService) service).compile();

		// Modal, non-cancelable dialog that runs the wait in a forked thread; interruption and
		// invocation failures are only logged as debug messages and never reach fStatus.
		ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			monitorDialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
				InterruptedException {
					JobActivityWaiter.waitForWorkspaceActivity(BUILD_TIMEOUT, monitor);
				}
			});
		} catch (InterruptedException e) {
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
		} catch (InvocationTargetException e) {
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
		}
	}

	/**
	 * Returns true if service signature has not been modified
	 * @param service the service
	 * @return true if signature has not been modified
	 */
	private boolean signatureNotModified(Service service) {
		// Parameters are turned into an array and compared element by element; a null parameter
		// array counts as modified. Example: same name and return type, old parameters [a] versus
		// new [a, b] gives false, so serviceHasChanged returns true.
		return service.getName().equals(getNewData().getName())
				&& (service.getParameters() != null)
				&& (Arrays.equals(service.getParameters(), getNewData().getParams().toArray(new Service.Parameter[]{})))
				&& (service.getReturnType().equals((getNewData().getReturnKind())));
	}

	/**
	 * Stores the result of edition in the element
	 * @param service the service to update
	 * @param editor the editor associated to the service if any
	 * @return the operation's status
	 */
	private IStatus doBasicSaveElement(Service service, IResolvableEditor editor) {
		IStatus result = Status.OK_STATUS;
		try {
			// Captured before the switch because the service is looked up again through this
			// provider afterwards.
			ServiceProvider provider = service.getProvider();

			service.setDocumentation(getDocumentation());

			service.setBody(getSource());
			service.setEnabled(isServiceEnabled());

			service.setSignature(getElementName(),
					getParametersList().toArray(new Service.Parameter[]{}),
					getReturnType());
			service.setVisibility(getVisibility());

			// Called after all setters, so binding sees the new signature, body and visibility.
			service.bind();

			if(! service.getFactory().equals(getServiceKind())) {
				AbstractResolvableEditionOperation operation = ServiceLifecycleOperation.switchFactory(getServiceKind(), service);

				// Without an editor of its own, the operation is tied to the active editor
				// instead.
				if(editor == null)
					operation.configureForActiveEditor();
				else
					operation.setEditionContext(editor);

				result = ViewUtils.runUndoableOperation(operation, null, null);

				// Looks the service up again by new name and parameter count, passing
				// VisibilityKind.PRIVATE; if nothing is found, fEditedElement keeps the old
				// object.
				Service.FindResult modifiedService = provider.findService(getElementName(), getParametersList().size(), VisibilityKind.PRIVATE);
				if(modifiedService != null)
					fEditedElement = modifiedService.getService();


			}

			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), "[{0}] {1} properties saved", getClass().getSimpleName(), new Object[]{service.getShortSignature()}); //$NON-NLS-1$
		} catch (Exception ex) {
			// Any exception from the setters, bind or the switch becomes an ERROR status; fields
			// already set before the failure stay changed.
			result = createExecutionStatus(ex);
		}

		return result;
	}


	protected final IStatus createExecutionStatus(Exception error) {
		// Reports the exception's cause when it has one, else the exception itself. Only an
		// IllegalArgumentException cause adds its message: name "foo" with cause message "bad
		// type" gives "foo : bad type" inside the ServicePropertyPage_ErrorSaving text.
		Throwable cause = error.getCause();
		if (cause == null) { // fail-safe
			cause = error;
		}

		String message = getElementName();
		if (cause instanceof IllegalArgumentException)
			message = MessageFormat.format("{0} : {1}", getElementName(), cause.getMessage()); //$NON-NLS-1$
		return new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", MessageFormat.format( //$NON-NLS-1$
				Messages.ServicePropertyPage_ErrorSaving, message),cause);

	}


	public IStatus getResult() {
		return fStatus;
	}

	private ServiceFactory getServiceKind() {
		return getNewData().getKind();
	}


	private VisibilityKind getVisibility() {
		return getNewData().getVisibility();
	}

	private TypeKind getReturnType() {
		return getNewData().getReturnKind();
	}
	private List<Service.Parameter> getParametersList() {
		return getNewData().getParams();
	}

	private String getElementName() {
		return getNewData().getName();
	}

	private boolean isServiceEnabled() {
		return getNewData().isEnabled();
	}

	private String getSource() {
		return getNewData().getContent();
	}

	private String getDocumentation() {
		return getNewData().getDoc();
	}

	/**
	 * Returns the same content as getSource(); this one is used for the change check, getSource()
	 * for writing.
	 */
	private String getBody() {
		return getNewData().getContent();
	}

}
