/*
 * Configures the project chosen in a context menu as a Mia-Studio project; the menu item may be
 * the project itself or a MANIFEST.MF file in it. getProject turns the menu selection into a
 * project. setEnabled uses it to offer the command only when that project lacks the Mia-Studio
 * nature, and execute uses it to run NewMiaStudioProjectOperation.configure inside a progress
 * dialog, logging any failure instead of showing it.
 */
package com.mia.studio.common.ui.jface.internal.project.handlers;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.NewMiaStudioProjectOperation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Configure an existing project as Mia-Studio project. This handler is enabled
 * if a project (or its MANIFEST.MF file) is selected and if the project does
 * not have the Mia-Studio nature yet.
 */
public class ConfigureAsMiaProjectHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Null when the first selected element is neither a project nor a MANIFEST.MF file, in
		// which case nothing is done.
		IProject project = getProject(HandlerUtil.getActiveMenuSelection(event));

		if (project != null) {
			ProgressMonitorDialog uiProgressMonitor = new ProgressMonitorDialog(HandlerUtil.getActiveShell(event));
			try {
				// Fork is true, so the operation runs off the UI thread; cancelable is false, so
				// the dialog offers no cancel button.
				uiProgressMonitor.run(true, false, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
						try {
							// All four flags are passed as false; their meaning is defined by
							// configure.
							NewMiaStudioProjectOperation.configure(project, false, false, false, false, progressMonitor);
						} catch (CoreException ex) {
							// IRunnableWithProgress.run may only throw InvocationTargetException
							// or InterruptedException, so the CoreException is wrapped here and
							// unwrapped in the catch below.
							throw new InvocationTargetException(ex);
						}
					}
				});
			} catch (InvocationTargetException ex) {
				// Logs the wrapped CoreException rather than the wrapper.
				MiaStudioLogger.logError(ex.getTargetException(), MiaCommonUiJfacePlugin.getDefault());
			} catch (InterruptedException ex) {
				// do nothing
			}
		}
		
		return null;
	}

	private static IProject getProject(ISelection selection) {
		IProject project = null;

		// Only the first element of a structured selection counts. The name test ignores case and
		// not the folder, so a file named manifest.mf anywhere in the project also resolves to it.
		if (selection instanceof IStructuredSelection) {
			Object objSelection = ((IStructuredSelection) selection).getFirstElement();
			if (objSelection instanceof IProject)
				project = (IProject) objSelection;
			else if (objSelection instanceof IFile && "MANIFEST.MF".equalsIgnoreCase(((IFile) objSelection).getName())) 
				project = ((IFile) objSelection).getProject();
	
		}

		return project;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		boolean enabled = false;

		if (evaluationContext instanceof IEvaluationContext) {
			// Reads the same menu selection that execute uses, so the enabled state and the action
			// agree on the project.
			IProject project = getProject((ISelection) HandlerUtil.getVariable(evaluationContext, "activeMenuSelection"));
			enabled = project != null && !IProjectUtils.hasMiaStudioNature(project);
		}

		setBaseEnabled(enabled);
	}

}
