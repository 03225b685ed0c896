package com.mia.studio.generation.ui.jface.internal.view.tracestree;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Factory that displays a TracesTreeView ViewPart
 * </p>
 * 
 */
public class TracesTreeVIewFactory implements ITracesTreeViewFactory {

	public TracesTreeVIewFactory() {}

	/**
	 * Open a Traces tree view view
	 * 
	 * @param displayWithFocus
	 *            : open the view with or without focus
	 * 
	 * @return the current TracesTreeView.
	 */
	@Override
	public ITracesTreeView openView(final boolean displayWithFocus) {

		IViewPart view = null;

		try {

			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {

				if (displayWithFocus) {
					// VIEW_ACTIVATE gives the view focus; VIEW_VISIBLE creates it if needed and brings
					// it to the top of its stack without stealing focus.
					view = window.getActivePage().showView(ITracesTreeView.VIEW_ID, null,
							IWorkbenchPage.VIEW_ACTIVATE);
				} else {
					view = window.getActivePage().showView(ITracesTreeView.VIEW_ID, null,
							IWorkbenchPage.VIEW_VISIBLE);
				}
			}
		} catch (final PartInitException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		// Null when there is no active window or when opening the view failed; the failure is only
		// logged, so callers must check for null.
		return (ITracesTreeView) view;
	}
}
