/*
 * Opens the trace step view in the active workbench page, either activating it or only creating it
 * depending on the flag, and returns it as an ITraceStepView. The result is null when there is no
 * active window or page, or when opening fails, in which case the PartInitException is logged as
 * an error.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TraceStepViewFactory implements ITraceStepViewFactory {

	@Override
	public ITraceStepView openView(boolean viewActivated) {
		IViewPart part = null;
	
		try {
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			IWorkbenchPage page = null;
			
			if( window != null ) {
				page = window.getActivePage();
			}

			if( page != null ) {
				if( viewActivated ) {
					part = page.showView(ITraceStepView.VIEW_ID, null, IWorkbenchPage.VIEW_ACTIVATE);
				}
				else {
					part = page.showView(ITraceStepView.VIEW_ID, null, IWorkbenchPage.VIEW_CREATE);
				}
			}
		}
		catch (PartInitException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		
		return (ITraceStepView) part;
	}

}
