package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;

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

/**
 * This class implements a workaround for the workbench when events occur on widgets of
 * the <i>Project Explorer</i>: a non-product view is activated first, then the
 * <i>Project Explorer</i> gets the focus back.
 */
public final class ProjectExplorerFocusFix implements Listener {

	/** Class of the Project Explorer */
	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";

	/** Project explorer */
	private CommonNavigator fProjectExplorer;

	/** Associated window */
	private final IWorkbenchWindow fWindow;

	/**
	 * Main constructor.
	 * @param window the associated <code>IWorkbenchWindow</code> instance
	 */
	private ProjectExplorerFocusFix(IWorkbenchWindow window) {
		fWindow = window;
	}

	/**
	 * Gets {@link IWorkbenchWindow}.
	 * @return {@link IWorkbenchWindow}
	 */
	public IWorkbenchWindow getWindow() {
		return fWindow;
	}

	/**
	 * Configures the detection using native <i>SWT</i> double click and key up events.
	 */
	private void configure() {

		Display display = getWindow().getWorkbench().getDisplay();
		// The display data slot keyed by class name marks the filters as installed, so install is
		// idempotent per display.
		if (display.getData(getClass().getName()) == null) {
			// Display filters see the events of every widget, not only the Project Explorer, and
			// isProjectExplorer sorts them out.
			display.addFilter(SWT.MouseDoubleClick, this);
			display.addFilter(SWT.KeyUp, this);
			
			// The stored instance is what uninstall removes, since a new instance from another
			// install call would not match.
			display.setData(getClass().getName(), this);
		}
	}

	/**
	 * Handles the event in the Project Explorer.
	 * @param event {@link Event}
	 */
	protected void handleDoubleClick(Event event) {

		// Only events on the Project Explorer tree start the refocus; the filter leaves every
		// event as it was.
		if (isProjectExplorer(event)) {
			/* Redirect the activation */
			refocusProjectExplorer();
		}

	}

	/**
	 * Indicates if the given {@link Event} is linked to the <i>Project Explorer</i>.
	 * @param event {@link Event}
	 * @return <code>boolean</code> flag
	 */
	private boolean isProjectExplorer(Event event) {

		// The Project Explorer is recognized by its tree's data being the workspace root or a
		// working set.
		return event.widget.getData() instanceof IWorkspaceRoot || event.widget.getData() instanceof IWorkingSet;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	@Override
	public void handleEvent(Event event) {

		// Key-up events take the same path as double clicks.
		handleDoubleClick(event);
	}

	/**
	 * Activates the first view of a page when it is not a product view, then gives the focus
	 * back to the <i>Project Explorer</i>.
	 */
	private void refocusProjectExplorer() {

		DebugUtils.debug(GenerationUiJfacePlugin.getDefault());

		// Pages are scanned in order, and the scan stops at the first page where a view was
		// activated.
		for (IWorkbenchPage page : getWindow().getPages()) {

			/* Handle the first view collected by the page */
			IViewReference viewRef = null;
			IViewReference[] viewReferences = page.getViewReferences();
			// A page without any view reference is skipped.
			if (viewReferences.length != 0) {
				IViewReference ref = viewReferences[0];
				// Views whose id contains "mia" in any case are skipped; only the first view
				// reference of each page is examined.
				if (!ref.getId().toLowerCase().contains("mia")) {
					viewRef = ref;
				}
			}

			/* If a view is found */
			IViewPart part = null;
			if (viewRef != null) {
				// findView returns null when the view is not instantiated, and such a page is
				// skipped.
				part = page.findView(viewRef.getId());
			}

			// If no page has a suitable view that is instantiated, nothing is activated and the
			// focus stays where it was.
			if (part != null) {
				/* Activate the non-product view */
				page.activate(part);

				/* Now activate the Project Explorer */
				CommonNavigator explorer = getExplorer();
				// The explorer may be absent from the active page; the other view then keeps the
				// activation.
				if (explorer != null) {
					explorer.setFocus();
				}

				/* Enough at the first scan */
				break;
			}
		}
	}

	/**
	 * Relies on this static builder method to configure the installation of the fix. <br>
	 * <br>
	 * Calling multiple times will not create double work nor any error since it is
	 * checked within the {@link #configure()} method.
	 * @param window <code>IWorkbenchWindow</code> instance
	 */
	public static void install(IWorkbenchWindow window) {

		// Each call builds a new instance, but configure registers only the first one on a given
		// display.
		new ProjectExplorerFocusFix(window).configure();
	}

	/**
	 * Retrieves the <i>Project Explorer</i> in the currently active workbench page.
	 * @return <code>CommonNavigator</code> instance, may be <code>null</code>
	 */
	private CommonNavigator getExplorer() {

		// A disposed control means the cached view was closed, so the reference is dropped before
		// the lookup.
		if (fProjectExplorer == null || fProjectExplorer.getCommonViewer().getControl().isDisposed()) {
			fProjectExplorer = null;
			// Cached after the first successful lookup; a null result or a disposed view is looked
			// up again on the next call.
			IViewPart part = getWindow().getActivePage().findView(PROJECT_EXPLORER);
			// A view under that id that is not a CommonNavigator leaves the cache null.
			if (part instanceof CommonNavigator) {
				fProjectExplorer = (CommonNavigator) part;
			}
		}

		return fProjectExplorer;
	}

	/**
	 * Relies on this static builder method to configure the uninstallation of the fix,
	 * unless a package editor is still opened.
	 * @param window <code>IWorkbenchWindow</code> instance
	 * @see  {@link #install(IWorkbenchWindow)}
	 */
	public static void uninstall(IWorkbenchWindow window) {
		Display display = window.getWorkbench().getDisplay();
		// A null or disposed display, or no stored listener, leaves nothing to remove.
		if (display != null && !display.isDisposed() && display.getData(ProjectExplorerFocusFix.class.getName()) != null) {
			// The stored instance is the one registered as the filter, so removal must use it and
			// not a new instance.
			Listener listener = (Listener) display.getData(ProjectExplorerFocusFix.class.getName());
			// The filters stay installed while any package editor remains open.
			if (!IEditorUtils.INSTANCE.getTracker().packageEditorOpened()) {
				display.removeFilter(SWT.MouseDoubleClick, listener);
				display.removeFilter(SWT.KeyUp, listener);
				// Clearing the slot lets a later install register the filters again.
				display.setData(ProjectExplorerFocusFix.class.getName(), null);
			}
		}
	}
}
