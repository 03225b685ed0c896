/*
 * Exports trace steps to an XML file the user picks. The steps come from the context-menu
 * selection or, failing that, from the Traces Tree view. A GenerationTrace as the first element
 * stands for its root step. An ExportTracesXMLFormatOperation, built with the scriptor and the
 * first step's generation manager, writes the file.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree.handlers;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeView;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.ITracesTreeViewFactory;
import com.mia.studio.generation.ui.jface.internal.view.tracestree.operations.ExportTracesXMLFormatOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.TraceStep;

/**
 * This class is a handler to export the selected traces in XML format.
 */
public class ExportTracesXMLFormatHandler extends AbstractHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		// Stays empty, and the command then does nothing, when the selection is not structured or
		// has no elements.
		List<TraceStep> steps = new ArrayList<TraceStep>();
		Shell shell = HandlerUtil.getActiveShell(event);
		
		ISelection sel = HandlerUtil.getActiveMenuSelection(event);
		
		if (sel == null) {
			
			// Retrieve selection from Traces Tree view
			ITracesTreeView tracesTreeView = ITracesTreeViewFactory.INSTANCE.openView(false);
			sel = tracesTreeView.getSelection();
		}
		
		if (sel instanceof IStructuredSelection) {
			
			// Only the first element is checked: if it is a GenerationTrace, the rest of the
			// selection is ignored and only that trace's root step is exported.
			if (((IStructuredSelection) sel).getFirstElement() instanceof GenerationTrace) {
				Object data = ((IStructuredSelection) sel).getFirstElement();
				steps.add(((GenerationTrace)data).getRootStep());
			}
			else {
				// The selected elements become the step list in their selection order.
				steps = (((IStructuredSelection) sel).toList());
			}
		}
		
		if (!steps.isEmpty()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			// The workspace root's file-system location becomes the dialog's starting folder.
			String workspacePath = root.getLocation().toString();
			
			// Open a File Browser 
			FileDialog dlgSave= new FileDialog(shell, SWT.SAVE);
			dlgSave.setText(Messages.ExportTracesXMLFormatOperation_1);
			// Asks the user to confirm before an existing file is overwritten.
			dlgSave.setOverwrite(true);
			dlgSave.setFilterExtensions(new String[]{"*.xml"}); //$NON-NLS-1$
			dlgSave.setFilterNames(new String[]{Messages.ExportTracesXMLFormatOperation_2});
			dlgSave.setFileName(Messages.ExportTracesXMLFormatOperation_3);
			dlgSave.setFilterPath(workspacePath);
			
			String userFile = dlgSave.open();
			// A null result means the dialog was cancelled, and nothing is written.
			if (userFile != null) {
				try {
					
					// Get the generation manager of the traces
					TraceStep firstStep = steps.get(0);
					// All steps are exported with the manager of the first step's trace.
					GenerationManager genManager = firstStep.getTrace().getManager();
					
					ExportTracesXMLFormatOperation op = new ExportTracesXMLFormatOperation(shell, steps, IScriptorFactory.INSTANCE.getScriptor(), userFile, genManager);
					// Runs synchronously within this call with a NullProgressMonitor, so no
					// progress is reported.
					op.run(new NullProgressMonitor());
				} catch (InvocationTargetException e) {
					// Failures are only written to the plug-in log; the command still returns
					// normally and shows no message here.
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				} catch (InterruptedException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
				}
			}
		}
		
		
		
		
		return null;
	}

}
