/*
 * Suspends redrawing of an embedded text widget while its element's content is being replaced,
 * then restores it. elementContentAboutToBeReplaced turns redraw off. elementContentReplaced
 * clears the read-only flag of a file input and looks up the Resolvable stored in the widget's
 * data. For a JavaService it schedules a background system job that updates the editor's visible
 * region and then turns redraw back on through the display's async queue; in every other case
 * redraw is turned back on at once. Move, delete and dirty-state events are ignored.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;

import scriptor.trans.rules.java.JavaService;

public class JavaResourceStateListener implements IElementStateListener {

	private final Control fTextWidget;
	private final ITextEditor fTextEditor;

	public JavaResourceStateListener(Control textWidget, ITextEditor textEditor) {
		this.fTextWidget = textWidget;
		this.fTextEditor = textEditor;
	}

	public void elementMoved(Object originalElement, Object movedElement) {
		// Ignore
	}

	public void elementDirtyStateChanged(Object element, boolean isDirty) {
		// Ignore
	}

	public void elementDeleted(Object element) {
		// Ignore
	}

	public void elementContentReplaced(Object element) {
		// Events for other inputs only turn redraw back on; a missing or disposed widget is ignored.
		if (element instanceof FileEditorInput
				&& getTextWidget() != null
				&& !getTextWidget().isDisposed()) {
			IFile file = ((FileEditorInput) element).getFile();
			if (file.isReadOnly()) {
				try {
					// A failure to clear the flag is only logged at debug level, and processing
					// continues.
					IFileUtils.setReadOnly(file, false);
				} catch (CoreException ex) {
					DebugUtils.debug(TransformationUiJfacePlugin.getDefault(),
							ex.getMessage());
				}
			}
			// Widget data stored under the Resolvable class name is read here. A null value goes
			// to the else branch, and a value that is not a Resolvable throws ClassCastException.
			final Resolvable packageElement = (Resolvable) getTextWidget()
					.getData(Resolvable.class.getName());
			if (packageElement instanceof JavaService) {
				// The visible-region update runs in a workspace job off the UI thread, which is
				// why redraw is later restored through asyncExec rather than directly.
				WorkspaceJob job = new WorkspaceJob("") { //$NON-NLS-1$

					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException {
						doUdateVisibleRegion((JavaService) packageElement);
						return Status.OK_STATUS;
					}

				};
				job.setSystem(true);
				job.schedule();
			} else {
				getTextWidget().setRedraw(true);
			}
		} else if (getTextWidget() != null && !getTextWidget().isDisposed()) {
			getTextWidget().setRedraw(true);
		}
	}

	/**
	 * The finally block restores redraw whether or not the update succeeds. An
	 * IllegalStateException is logged as a warning; any other exception propagates after the
	 * finally block runs.
	 */
	protected void doUdateVisibleRegion(JavaService service) {
		try {
			TextUtil.updateUserVisibleRegion(getTextEditor(), service);
		} catch (IllegalStateException ex) {
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin
					.getDefault());
		} finally {
			final Control control = getTextWidget();
			if (control != null && !control.isDisposed()) {
				getTextEditor().getSite().getShell().getDisplay().asyncExec(
						new Runnable() {

							@Override
							public void run() {
								// The widget is checked again because it can be disposed between
								// scheduling and execution.
								if (!control.isDisposed()) {
									control.setRedraw(true);
								}
							}
						});
			}
		}

	}

	public void elementContentAboutToBeReplaced(Object element) {
		Control control = getTextWidget();
		if (control != null && !control.isDisposed()) {
			control.setRedraw(false);
		}
	}

	/**
	 * @return the textWidget
	 */
	public Control getTextWidget() {
		return fTextWidget;
	}

	/**
	 * @return the textEditor
	 */
	public ITextEditor getTextEditor() {
		return fTextEditor;
	}
}
