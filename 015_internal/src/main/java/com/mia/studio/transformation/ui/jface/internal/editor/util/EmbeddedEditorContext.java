package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.common.core.util.ReflectUtils;
import com.mia.studio.common.ui.jface.internal.editor.text.SafeElementStateListener;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.rulers.IColumnSupport;

import scriptor.trans.rules.java.JavaService;

/**
 * A context for embedding editors closing in a job.
 * 
 */
public class EmbeddedEditorContext extends Job implements
		IEmbeddedEditorContext {

	/**
	 * The join timeout for waiting the end of tasks (10 seconds).
	 */
	private static final long JOIN_TIMEOUT = 10000;
	/**
	 * The element bounded to this context.
	 */
	private Resolvable fElement;
	/**
	 * The edited resolved.
	 */
	private final IEditorPart fEditor;
	/**
	 * The synchronized editor.
	 */
	private final IEditorPart fEditorSync;
	/**
	 * The state listeners.
	 */
	private List<SafeElementStateListener> fStateListeners;
	/**
	 * The state listener.
	 */
	private final SafeElementStateListener fMainStateListener;
	/**
	 * The synchronized context.
	 */
	private final IEmbeddedEditorContext fSync;
	/**
	 * <code>true</code> if the context is disposed.
	 */
	private boolean fDisposed;

	/**
	 * Create an embedded editor context.
	 * 
	 * @param editor
	 *            the current editor.
	 * @param element
	 *            the model element owned by this editor.
	 * @param stateListeners
	 *            the list of state listener.
	 * @param mainStateListener
	 *            main state listener.
	 */
	public EmbeddedEditorContext(IEditorPart editor, Resolvable element,
			List<SafeElementStateListener> stateListeners,
			SafeElementStateListener mainStateListener) {
		// Element must be non-null here, as its name is used for the job title.
		super("Closing editor of " + element.getName()); //$NON-NLS-1$

		fEditor = editor;
		fDisposed = false;
		fElement = element;
		fStateListeners = stateListeners;
		this.fMainStateListener = mainStateListener;

		// Synchronized proxies of the editor and of this context; dispose and closing other
		// editors go through them because run may execute on a job thread.
		fEditorSync = WorkbenchUtil.synchronize(IEditorPart.class, fEditor);
		fSync = WorkbenchUtil.synchronize(IEmbeddedEditorContext.class, this);
	}

	/**
	 * Re build the list of listener.
	 */
	@Override
	public void convertStateListeners() {
		// Only text editors can supply their listeners again; for other editors the list given at
		// construction is kept.
		if (fEditor instanceof ITextEditor) {
			fStateListeners = TextUtil
					.convertStateListeners((ITextEditor) fEditor);
		}
	}

	/**
	 * Close inactive editors.
	 * 
	 * @param page
	 *            the page owning the editor to close.
	 */
	@Override
	public void closeEditorReferences(IWorkbenchPage page) {
		final IEditorInput input = fEditor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			// Matches on input only, so every editor open on the same file is closed without
			// saving, including this one.
			final IEditorReference[] references = page.findEditors(input, null,
					IWorkbenchPage.MATCH_INPUT);
			page.closeEditors(references, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {

		final SubMonitor monitor = SubMonitor.convert(progressMonitor);

		monitor.beginTask(MessageFormat.format("Closing {0}", //$NON-NLS-1$
				fEditor.getTitle()), 100);
		// A second run after disposal does nothing but return OK.
		if (!fDisposed) {
			try {

				final IWorkbenchPage page = fEditor.getEditorSite().getPage();
				// Any pending Java save is queued before the other editors on the file are closed.
				ensureJavaEditorNotDirty(page);
				monitor.worked(20);

				// Close others editors
				fSync.closeEditorReferences(page);
				monitor.worked(20);

				// Listeners are turned off before teardown, so the editor's own changes during
				// disposal are not reported, and they are never turned back on.
				setListening(false);

				TextUtil.removeInternalStateListeners(fEditor);

				monitor.worked(30);

				// Clears reflective List members of the editor's column supports so they release
				// their references before dispose.
				clearColumnSupportLists();

				// Close the given editor
				fEditorSync.dispose();

				monitor.worked(30);
			} finally {
				if (progressMonitor != null) {
					progressMonitor.done();
				}
				// Set in finally, so a failed close also counts as disposed and is not retried.
				fDisposed = true;
			}
		}
		return Status.OK_STATUS;
	}

	private void clearColumnSupportLists() {
		// Clear the lists held by the column supports of the editor.
		ReflectUtils.forEachMemberOfType(fEditor, IColumnSupport.class,
				new ReflectUtils.Action<IColumnSupport>() {

					@Override
					public void doSomething(IColumnSupport object) {
						ReflectUtils.forEachMemberOfType(object, List.class,
								new ReflectUtils.Action<List>() {

									@Override
									public void doSomething(List object) {
										object.clear();
									}
								});

					}
				});
	}

	/**
	 * Get the edited editor.
	 * 
	 * @return the editor.
	 */
	@Override
	public IEditorPart getEditor() {
		return fEditor;
	}

	/**
	 * Get the edited element.
	 * 
	 * @return the element.
	 */
	@Override
	public Resolvable getElement() {
		return fElement;
	}

	/**
	 * Set the listening mode for this edited editor.
	 * 
	 * @param value
	 *            <code>true</code> if listening.
	 */
	private void setListening(boolean value) {
		if (fStateListeners != null) {
			for (SafeElementStateListener listener : fStateListeners) {
				listener.setListening(value);
			}
		}

		// The main listener is switched together with the others; it may be null.
		if (getElementStateListener() != null) {
			getElementStateListener().setListening(value);
		}
	}

	/**
	 * Safely run an action.
	 * 
	 * @param runnable
	 *            the runnable to execute.
	 * @param monitor
	 *            the monitor to use.
	 */
	@Override
	public void safeRun(IRunnableWithProgress runnable, IProgressMonitor monitor) {
		// Actions may not run once the context has been torn down.
		if (fDisposed) {
			throw new IllegalStateException(
					"The context is already disposed"); //$NON-NLS-1$
		}
		setListening(false);

		try {
			SubMonitor subMonitor = SubMonitor.convert(monitor);
			// Total work is 150: 50 for the runnable and 100 for waiting on refresh and build
			// jobs.
			subMonitor.beginTask("...", 150); //$NON-NLS-1$

			runnable.run(subMonitor.newChild(50));

			// Wait for the refresh and build jobs to end.
			JobActivityWaiter.waitForActivity(Arrays.asList(
					ResourcesPlugin.FAMILY_AUTO_REFRESH,
					ResourcesPlugin.FAMILY_AUTO_BUILD), JOIN_TIMEOUT,
					subMonitor.newChild(100));
		} catch (Exception ex) {
			// Failures are only logged at debug level; the caller is not told about them.
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(),
					ex.getMessage());
		} finally {
			// Listening is always restored, even after a failure.
			setListening(true);
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	@Override
	public SafeElementStateListener getElementStateListener() {
		return fMainStateListener;
	}

	/**
	 * Dispose this embedded editor context.
	 * 
	 * @param fork
	 *            <code>true</code> if you want to use a job to do it or not.
	 */
	@Override
	public void dispose(boolean fork) {
		// Marked as a system job so closing does not show in the progress UI; with fork false it
		// runs on the calling thread.
		this.setSystem(true);
		if (fork) {
			this.schedule();
		} else {
			this.run(null);
		}
	}

	/**
	 * Ensure the java editor is not dirty.
	 * 
	 * @param page
	 *            the page owning the java editor whose dirty state has to be
	 *            checked.
	 */
	public void ensureJavaEditorNotDirty(final IWorkbenchPage page) {
		if (fEditor.isDirty() && JavaEditionSupport.isJavaEditor(fEditor)) {
			// The save runs on the UI thread and is waited for, so the refresh below sees the
			// saved content.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					page.saveEditor(getEditor(), false);
				}
			});
			if (fElement instanceof JavaService) {
				// Refreshes the Java source file outside listening, so its change on disk is not
				// treated as an outside edit.
				safeRun(new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						try {
							IFile file = ((JavaService) getElement())
									.getSourceFile();
							if (file != null) {
								file.refreshLocal(IResource.DEPTH_ONE, null);
								Job.getJobManager().join(
										ResourcesPlugin.FAMILY_MANUAL_REFRESH,
										null);
							}
						} catch (Exception ex) {
							DebugUtils.debug(
									TransformationUiJfacePlugin.getDefault(),
									ex.getMessage());
						}

					}
				}, null);
			}
		}
	}

	@Override
	public IAction createContextAction(IAction action,
			IResolvableEditor editor) {
		return new ContextAction(action, editor);
	}

	/**
	 * Run safely the given action and report the error is necessary.
	 * 
	 * @param action
	 *            the action to run.
	 * @param editor
	 *            the editor to notify of the dirty state change, may be
	 *            <code>null</code>.
	 */
	protected void safeRun(final IAction action,
			final IResolvableEditor editor) {

		safeRun(new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// Listening is turned back on just for this action so the listener sees the
				// content replacement bracket.
				getElementStateListener().setListening(true);
				getElementStateListener().elementContentAboutToBeReplaced(
						getEditor().getEditorInput());
				try {
					action.run();
				} catch (Exception ex) {
					reportActionError(ex);
				} finally {
					// Always paired with the about-to-be-replaced call, even when the action
					// throws.
					getElementStateListener().elementContentReplaced(
							getEditor().getEditorInput());
					if (editor != null) {
						editor.dirtyStateChanged();
					}
				}
			}

		}, null);
	}

	/**
	 * Report the action error.
	 * 
	 * @param error
	 *            the exception cause of the error.
	 */
	protected static void reportActionError(Exception error) {
		// Not enabled, no problem
		if (error instanceof NotEnabledException) {
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(),
					error.getMessage());
		} else {
			MiaStudioLogger.logError(error,
					TransformationUiJfacePlugin.getDefault());
		}
	}

	@Override
	public IRunnableWithProgress asRunnableWithProgress() {
		return new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				final IStatus status = EmbeddedEditorContext.this.run(monitor);
				// run only returns OK_STATUS, so this exception is never thrown today.
				if (status.getException() != null) {
					throw new InvocationTargetException(status.getException());
				}
			}
		};

	}

	/**
	 * A contextual action, wraps an action to run it safely within this
	 * context.
	 * 
	 */
	public class ContextAction extends Action {

		private final IAction fAction;
		private final IResolvableEditor fOwnerEditor;

		/**
		 * Create the context action.
		 * 
		 * @param action
		 *            the action to wrap.
		 * @param ownerEditor
		 *            the contextual editor.
		 */
		public ContextAction(IAction action, IResolvableEditor ownerEditor) {
			this.fAction = action;
			this.fOwnerEditor = ownerEditor;

			// Copies the wrapped action's identity and key binding so the wrapper shows and binds
			// the same way.
			setActionDefinitionId(action.getActionDefinitionId());
			setAccelerator(action.getAccelerator());
			setToolTipText(action.getToolTipText());
			setText(action.getText());
			setId(action.getId());
		}

		/**
		 * Run the action.
		 */
		@Override
		public void run() {
			EmbeddedEditorContext.this.safeRun(fAction, fOwnerEditor);
		}
	}

	public void setElement(Resolvable anElement) {
		fElement = anElement;
	}
}
