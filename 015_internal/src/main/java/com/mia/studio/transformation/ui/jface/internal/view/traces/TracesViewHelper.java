/*
 * Connects launch configurations to the traces views of the active workbench page. A configuration
 * carries string attributes naming its bundle and its trace. getProject turns the bundle name into
 * a scriptor Project. showTrace opens the step and tree views and hands the launch to the tree,
 * which records it in its history and shows the step with an error. removeFromTracesTreeHistory
 * goes the other way, and reaches the tree only if it is already open.
 */
package com.mia.studio.transformation.ui.jface.internal.view.traces;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import scriptor.trans.rules.Project;

/**
 * Helper specific to Traces view.
 */
public class TracesViewHelper implements ITracesViewHelper {
	
	/**
	 * Package-private, so instances can only be created from inside this package.
	 */
	TracesViewHelper() {
	}
	
	@Override
	public void removeFromTracesTreeHistory(List<ILaunchConfiguration> launches) {
		// findView does not open the view; when the tree is closed it returns null, the instanceof
		// test fails and nothing is removed.
		IViewPart viewPart = 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.mia.studio.transformation.ui.jface.TracesTree"); //$NON-NLS-1$
		if (viewPart instanceof ITracesTreePart) {
			((ITracesTreePart)viewPart).removeFromHistory(launches);
		}
	}

	@Override
	public Project getProject(ILaunchConfiguration launch) {
		String projectName = null;
		Project project = null;
		
		try {
			// A missing attribute yields null and a read failure is only logged, so in both cases
			// the method returns null instead of throwing.
			projectName = launch.getAttribute("mia.transformation.bundleSymbolicName", (String)null); //$NON-NLS-1$
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}
		if (projectName != null) {
			try {
				project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().getProject(projectName);
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
			}
		}
		
		return project;
	}

	@Override
	public void showTrace(ILaunchConfiguration launch) {
		ITracesTreePart tree = null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		try {
			// The step view is only made visible, not activated, so the tree view opened next ends
			// up as the active part.
			page.showView("com.mia.studio.transformation.ui.jface.TraceStep", null, IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
		} catch (PartInitException ex) {
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
		}
		
		try {
			IViewPart viewPart = page.showView("com.mia.studio.transformation.ui.jface.TracesTree", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
			if (viewPart instanceof ITracesTreePart) {
				tree = (ITracesTreePart)viewPart;
			}
		} catch (PartInitException ex) {
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
		}

		// If the tree could not be shown or no launch was given, the views stay open but no
		// history entry is added.
		if ((tree != null) && (launch != null)) {
			tree.addToHistory(Collections.singletonList(launch));
			tree.showStepWithError();
		}
	}
}
