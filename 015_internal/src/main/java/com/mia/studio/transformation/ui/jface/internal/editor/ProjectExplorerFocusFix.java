/*
 * Adds display-wide filters so that a double-click or key release over a widget whose data is the
 * workspace root or a working set briefly activates another view, then gives focus back to the
 * Project Explorer. install registers the filters once per display, marking the display's data
 * slot under the class name; uninstall decrements a shared counter and removes both filters and
 * the marker when it drops below one.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.navigator.CommonNavigator;

public final class ProjectExplorerFocusFix implements Listener {

	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

	private final IWorkbenchWindow fWindow;
	private CommonNavigator fProjectExplorer;

	/**
	 * Static, so shared across all windows; raised only when configure actually registers filters.
	 */
	private static final AtomicInteger INSTANCE_COUNT = new AtomicInteger(0);

	private ProjectExplorerFocusFix(IWorkbenchWindow window) {
		fWindow = window;
	}

	public IWorkbenchWindow getWindow() {
		return fWindow;
	}

	private void configure() {
		final Display display = getWindow().getWorkbench().getDisplay();

		// The class-name key blocks a second registration on the same display: a later install for
		// another window builds an instance but adds no filter and leaves the count unchanged.
		if (display.getData(this.getClass().getName()) == null) {
			INSTANCE_COUNT.incrementAndGet();
			display.addFilter(SWT.MouseDoubleClick, this);
			display.addFilter(SWT.KeyUp, this);
			display.setData(this.getClass().getName(), this);
		}

	}

	protected void handleDoubleClick(final Event event) {
		if (isProjectExplorer(event)) {
			refocusProjectExplorer();
		}
	}

	private boolean isProjectExplorer(final Event event) {
		hashCode();
		if (event.widget.getData() instanceof IWorkspaceRoot
				|| event.widget.getData() instanceof IWorkingSet) {
			return true;
		}
		return false;
	}

	/**
	 * KeyUp events take the same path as double-clicks.
	 */
	public void handleEvent(Event event) {
		handleDoubleClick(event);
	}

	private void refocusProjectExplorer() {
		IViewPart view = null;

		DebugUtils.debug(TransformationUiJfacePlugin.getDefault());
		/*
		 * Activate another view to remove the focus from the Project
		 * Explorer, then give the focus back to the Project Explorer.
		 */

		loops: for (IWorkbenchPage page : getWindow().getPages()) {
			// Only each page's first view reference is checked; a page whose first view id
			// contains the tested string, ignoring case, is skipped rather than searched further.
			IViewReference viewRef = null;

			// Use the first view of the page, unless it is a mia view
			if (page.getViewReferences().length != 0) {
				IViewReference ref = page.getViewReferences()[0];
				if (!ref.getId().toLowerCase().contains("mia")) {
					viewRef = ref;
				}
			}

			if (viewRef != null) {
				view = page.findView(viewRef.getId());
				if (view != null) {
					page.activate(view);
					CommonNavigator navigator = getExplorer();
					if (navigator != null) {
						navigator.setFocus();
					}
					// Stops after the first view activated, so focus moves back only once.
					break loops;
				}
			}
		}
	}

	private CommonNavigator getExplorer() {
		// Looks on the active page; the field is overwritten on each call and is null when the
		// view is closed or not a CommonNavigator.
		IViewPart part = getWindow().getActivePage().findView(
				PROJECT_EXPLORER);
		if (part instanceof CommonNavigator) {
			fProjectExplorer = (CommonNavigator) part;
		} else {
			fProjectExplorer = null;
		}
		return fProjectExplorer;
	}

	public static void install(final IWorkbenchWindow window) {
		new ProjectExplorerFocusFix(window).configure();
	}

	public static void uninstall(final IWorkbenchWindow window) {
		final Display display = window.getWorkbench().getDisplay();
		// A disposed or missing display returns early and leaves the counter unchanged.
		if (display == null || display.isDisposed()) {
			return;
		}
		if (display.getData(ProjectExplorerFocusFix.class.getName()) == null) {
			return;
		}

		Listener listener = (Listener) display.getData(ProjectExplorerFocusFix.class
				.getName());
		if (listener != null) {
			// After one install and one uninstall the count goes 1 to 0, so both filters and the
			// marker are removed; set(0) brings a count that went below zero back to zero.
			if (INSTANCE_COUNT.decrementAndGet() < 1) {
				display.removeFilter(SWT.MouseDoubleClick, listener);
				display.removeFilter(SWT.KeyUp, listener);
				display.setData(ProjectExplorerFocusFix.class.getName(), null);
				INSTANCE_COUNT.set(0);
			}
		}
	}

}
