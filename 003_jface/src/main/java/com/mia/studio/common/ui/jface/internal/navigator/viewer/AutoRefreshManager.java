package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.core.internal.builder.MiaStudioProjectBuilder;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;
import com.mia.studio.common.ui.jface.internal.utils.ExtendedUIJob;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;

/**
 * Class used to detect changes to workspace content which result in updates to
 * the model that otherwise wouldn't be visible
 */
public final class AutoRefreshManager implements IResourceChangeListener {
	/**
	 * Longest wait in milliseconds for a queued routine before the daemon loop checks its disposed
	 * flag again.
	 */
	private final static long REFRESH_RATE = 250L;
	/**
	 * Pause in milliseconds after every poll, so even a full queue is drained at most one routine
	 * per 50 ms plus the time the UI takes.
	 */
	private final static long IDLE_TIME = 50L;
	/**
	 * Set by the constructor, so the most recently built manager wins; the static request methods
	 * do nothing until one has been installed.
	 */
	private static AutoRefreshManager instance = null;

	private final AbstractTreeViewer fViewer;
	private final ICommonContentExtensionSite fSite;
	private final RefreshDaemon fDaemon;
	private IRegistration fCompilationListenerReg;

	/**
	 * Used to collect all model changes in a resource change. These will later
	 * be synced with the main thread and sychronized with the state of the
	 * navigator model
	 */
	public class RefreshCandidateCollector implements IResourceDeltaVisitor {
		/**
		 * UniqueEList drops an element equal to one already present, so a container reached
		 * through many deltas is refreshed once per event.
		 */
		private final List<ArtefactContainerNode> fElements = new UniqueEList<ArtefactContainerNode>();

		/**
		 * Default constructor
		 */
		public RefreshCandidateCollector() {
			super();
		}

		/**
		 * Extracts all candidate projects from the supplied events.
		 * 
		 * 
		 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse
		 *      .core.resources.IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			// A fresh list is used for each delta; duplicates across deltas are dropped by
			// fElements.
			List<IProject> candidates = new UniqueEList<IProject>();

			// Other delta kinds collect nothing, but the visitor still descends into their
			// children.
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
			case IResourceDelta.REMOVED:
			case IResourceDelta.CHANGED:
			case IResourceDelta.MOVED_FROM:
			case IResourceDelta.MOVED_TO:
				collect(candidates, resource);
			}

			for (IProject project : candidates) {
				fElements.add(NodeFactory.INSTANCE
						.createArtefactContainer(project));
			}

			// Always descend, since the resources that qualify are found below the project delta,
			// not on it.
			return true;
		}

		/**
		 * Returns the elements to be refreshed in the tree
		 * 
		 * @return The elements
		 */
		public List<ArtefactContainerNode> getElements() {
			// Read-only view, so callers cannot change the collected set.
			return Collections.unmodifiableList(fElements);
		}

		/**
		 * Indicates whether the GUI needs refreshing
		 * 
		 * @return A boolean value indicating a refresh is required
		 */
		public boolean refreshNeeded() {
			return !fElements.isEmpty();
		}

		/**
		 * Adds the project of the resource when the resource is a plugin
		 * descriptor of a Mia Studio project or is handled by a builder
		 * 
		 * @param target
		 *            The target list
		 * @param resource
		 *            The resource
		 */
		private void collect(List<IProject> target, IResource resource) {
			// The workspace root has no project, so the root delta contributes nothing.
			IProject project = resource.getProject();

			if (project != null) {
				// Plugin descriptors count only in projects with the Mia Studio nature.
				// Builder-handled resources count in any project, but only when file system
				// display is enabled.
				if (IProjectUtils.hasMiaStudioNature(project)
						&& (PluginUtils.isPluginXML(resource) || PluginUtils
								.isManifest(resource))) {
					target.add(resource.getProject());
				} else if (AbstractNodeContainer
						.isFSEnabledForArtifactsSubElements()
						&& (MiaStudioProjectBuilder.getBuilder(resource) != null)) {
					target.add(resource.getProject());
				}
			}
		}
	}

	/**
	 * Used to refresh the tree view without redraw
	 */
	private class RefreshRoutine implements ExtendedUIJob.Routine {
		private final List<Node> fToUpdate;

		/**
		 * Default constructor
		 * 
		 * @param toUpdate
		 *            The list of update candidates
		 */
		public RefreshRoutine(List<Node> toUpdate) {
			super();
			fToUpdate = toUpdate;
		}

		/**
		 * The disposed check follows node resolution, so the loop stops before touching a disposed
		 * viewer, and the remaining nodes are skipped.
		 */
		@Override
		public IStatus updateUI() throws InvocationTargetException {
			for (Node node : fToUpdate) {
				Object element = getTreeNode(node);

				if (displayIsDisposed()) {
					break;
				}

				if (element != null) {
					getViewer().refresh(element, true);
					// Collapsing and then expanding makes the viewer fetch the children again. The
					// element is left expanded even if it was collapsed before.
					getViewer().setExpandedState(element, false);
					getViewer().setExpandedState(element, true);
				}
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Used to add elements without redraw to the tree view
	 */
	private class AddRoutine implements ExtendedUIJob.Routine {
		private final List<Node> fToAdd;

		/**
		 * Default constructor
		 * 
		 * @param elements
		 *            The elements to add
		 */
		public AddRoutine(List<Node> elements) {
			super();
			fToAdd = elements;
		}

		@Override
		public IStatus updateUI() throws InvocationTargetException {
			for (Node node : fToAdd) {
				Object parent = getTreeNode(node.getParent());
				Object element = getTreeNode(node);

				if (displayIsDisposed()) {
					break;
				}

				// A node whose parent or element resolves to null is skipped rather than aborting
				// the rest of the batch.
				if (parent != null && element != null) {
					getViewer().add(parent, element);
				}
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Used to remove children from the tree view without redraw
	 */
	private class DeleteRoutine implements ExtendedUIJob.Routine {
		private final List<Node> fCandidates;

		/**
		 * Default constructor
		 * 
		 * @param elements
		 *            The array of elements to delete
		 */
		public DeleteRoutine(List<Node> elements) {
			super();
			fCandidates = elements;
		}

		@Override
		public IStatus updateUI() throws InvocationTargetException {
			for (Node node : fCandidates) {
				Object parent = getTreeNode(node.getParent());
				Object element = getTreeNode(node);

				if (displayIsDisposed()) {
					break;
				}

				if (parent != null && element != null) {
					getViewer().remove(parent, new Object[] { element });
				}
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Used to synchronize all updates to the tree with the main thread
	 * asynchronously. Queued routines are run one at a time in the UI thread,
	 * and the job sleeps a set amount of time after each poll.
	 */
	private class RefreshDaemon extends Job implements ExtendedUIJob.Routine {
		/**
		 * Unbounded queue, so put does not wait for room.
		 */
		private final BlockingQueue<ExtendedUIJob.Routine> fQueue;
		private volatile boolean fDisposed;
		private volatile CountDownLatch fInLock;
		private volatile CountDownLatch fOutLock;
		private ExtendedUIJob.Routine fCurrentRoutine;

		/**
		 * Default constructor
		 */
		public RefreshDaemon() {
			super("CMS_AutoRefreshManager");
			// A system job at DECORATE priority is hidden from the progress UI and yields to other
			// work.
			setSystem(true);
			setPriority(Job.DECORATE);

			fQueue = new LinkedBlockingQueue<ExtendedUIJob.Routine>();
			fDisposed = false;
		}

		/**
		 * Simple job run loop
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			getThread().setName(getName());

			// Exceptions are logged per iteration and the loop carries on; only dispose ends it.
			while (!fDisposed) {
				try {
					ExtendedUIJob.Routine routine = fQueue.poll(REFRESH_RATE,
							TimeUnit.MILLISECONDS);

					if (routine != null) {
						// Waits for builds and refreshes to finish, so the routine sees a settled
						// workspace.
						joinWorkspace();
						// Blocks until the UI thread has run the routine or the waits time out, so
						// routines run one at a time in queue order.
						execute(routine);
					}
				} catch (Exception e) {
					DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
							e.getMessage());
				}

				try {
					Thread.sleep(IDLE_TIME);
				} catch (InterruptedException e) {
					DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
							e.getMessage());
				}
			}

			return Status.OK_STATUS;
		}

		/**
		 * Synchronously executes the update routine in the main thread
		 * 
		 * @param routine
		 *            The update routine to execute
		 */
		private void execute(ExtendedUIJob.Routine routine) {
			// Fresh latches for every routine: updateUI releases fInLock when it starts and
			// fOutLock when it is done.
			fInLock = new CountDownLatch(1);
			fOutLock = new CountDownLatch(1);

			if (fDisposed) {
				return;
			}

			fCurrentRoutine = routine;

			// The daemon passes itself as the routine; its updateUI runs fCurrentRoutine on the UI
			// thread.
			ExtendedUIJob job = new ExtendedUIJob(this);
			job.setSystem(true);
			job.schedule();

			boolean inLockHit = false;

			try {
				// Waits up to 60 s for the UI job to start. inLockHit stays false only if the wait
				// was interrupted, not when it timed out.
				fInLock.await(60, TimeUnit.SECONDS);
				inLockHit = true;
			} catch (InterruptedException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}

			if (inLockHit) {
				try {
					// Waits up to 120 s for the routine to finish before the daemon moves on.
					fOutLock.await(120, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
							e.getMessage());
				}
			}
		}

		/**
		 * Waits for the workspace build and refresh jobs to complete
		 */
		public void joinWorkspace() {
			try {
				Object[] families = new Object[] {
						ResourcesPlugin.FAMILY_AUTO_BUILD,
						ResourcesPlugin.FAMILY_AUTO_REFRESH,
						ResourcesPlugin.FAMILY_MANUAL_REFRESH,
						ResourcesPlugin.FAMILY_MANUAL_REFRESH };

				for (Object object : families) {
					// A null monitor means each join blocks until that family has no running or
					// waiting jobs.
					Job.getJobManager().join(object, null);
				}
			} catch (Exception e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}
		}

		/**
		 * Queues up an update routine
		 * 
		 * @param routine
		 *            The routine to run
		 * @throws InterruptedException
		 *             Work was cancelled mid operation
		 */
		public void queue(ExtendedUIJob.Routine routine)
				throws InterruptedException {
			fQueue.put(routine);
		}

		/**
		 * Marks the update daemon as disposed so that its run loop ends
		 */
		public void dispose() {
			// The loop ends once its current poll returns; a routine waiting for the UI thread is
			// released through its latches.
			fDisposed = true;
			CountDownLatch outLock = fOutLock;
			CountDownLatch inLock = fInLock;
			if (inLock != null) {
				inLock.countDown();
			}
			if (outLock != null) {
				outLock.countDown();
			}
		}

		/**
		 * Runs the current routine in the main thread, releasing the waiting
		 * daemon thread through the latches. A routine that returns
		 * RESCHEDULE is queued again.
		 * 
		 * @see com.mia.studio.common.ui.jface.internal.utils.ExtendedUIJob.Routine#updateUI()
		 */
		@Override
		public IStatus updateUI() throws InvocationTargetException {
			// Released before the routine runs, so the daemon knows the UI job has started.
			fInLock.countDown();

			try {
				if (fCurrentRoutine != null) {
					IStatus status = fCurrentRoutine.updateUI();

					// RESCHEDULE is matched by plugin id only. A matching routine goes to the tail
					// of the queue, so other pending routines run before its next turn.
					if (RESCHEDULE.getPlugin().equals(status.getPlugin())) {
						queue(fCurrentRoutine);
					}
				}
			} catch (InterruptedException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			} finally {
				// Done in finally, so fOutLock is released even when the routine throws and the
				// daemon is not left waiting the full 120 s.
				fCurrentRoutine = null;
				fOutLock.countDown();
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Default constructor
	 * 
	 * @param viewer
	 *            The viewer
	 * @param site
	 *            The content extension site
	 */
	private AutoRefreshManager(AbstractTreeViewer viewer,
			ICommonContentExtensionSite site) {
		super();
		fViewer = viewer;
		fSite = site;

		fDaemon = new RefreshDaemon();

		// Publishes this manager for the static request methods.
		instance = this;
	}

	/**
	 * Processes the supplied changes and updates the tree accordingly
	 * 
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// An event without a delta has nothing to collect.
		if (event.getDelta() != null) {
			RefreshCandidateCollector refresh = new RefreshCandidateCollector();

			try {
				// A CoreException stops the visit, but whatever was collected before it is still
				// refreshed.
				event.getDelta().accept(refresh);
			} catch (CoreException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}

			if (refresh.refreshNeeded()) {
				asyncRefresh(refresh.getElements());
			}
		}
	}

	/**
	 * Resolves a node to a tree node element
	 * 
	 * @param element
	 *            The element to resolve
	 * @return The tree node element
	 */
	protected static Object getTreeNode(Node element) {
		// The viewer holds file nodes as their workspace file, so lookups must use the file.
		if (element instanceof ArtefactFileNode) {
			return ((ArtefactFileNode) element).getFile();
		} else {
			return element;
		}
	}

	/**
	 * Queues up an asynchronous refresh
	 * 
	 * @param elements
	 *            The list of elements to refresh
	 */
	public void asyncRefresh(List<? extends Node> elements) {
		// A null or empty list queues no routine.
		if (elements != null && !elements.isEmpty()) {
			for (Node node : elements) {
				// The model is refreshed on the calling thread before queuing, so the viewer later
				// reads updated children.
				node.refresh();
			}

			try {
				// The cast only widens for reading; the routines never add to the list.
				fDaemon.queue(new RefreshRoutine((List<Node>) elements));
			} catch (InterruptedException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}
		}
	}

	/**
	 * Queues up an asynchronous addition to the tree without redraw
	 * 
	 * @param elements
	 *            The list of elements to add
	 */
	public void asyncAdd(List<? extends Node> elements) {
		if (elements != null && !elements.isEmpty()) {
			try {
				fDaemon.queue(new AddRoutine((List<Node>) elements));
			} catch (InterruptedException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}
		}
	}

	/**
	 * Queues up an asynchronous removal from the tree without redraw
	 * 
	 * @param candidates
	 *            The list of removal candidates
	 */
	public void asyncDelete(List<? extends Node> candidates) {
		if (candidates != null && !candidates.isEmpty()) {
			try {
				fDaemon.queue(new DeleteRoutine((List<Node>) candidates));
			} catch (InterruptedException e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						e.getMessage());
			}
		}
	}

	/**
	 * Returns the content extension site associated with this manager
	 * 
	 * @return The site
	 */
	public ICommonContentExtensionSite getSite() {
		return fSite;
	}

	/**
	 * Returns the viewer associated with this manager
	 * 
	 * @return The viewer
	 */
	public AbstractTreeViewer getViewer() {
		return fViewer;
	}

	/**
	 * Indicates whether the viewer control or its display has been disposed
	 * 
	 * @return <code>true</code> if disposed, <code>false</code>
	 *         otherwise.
	 */
	public boolean displayIsDisposed() {
		// The control can be disposed while its display is still alive, so both are checked.
		return getViewer().getControl().isDisposed()
				|| getViewer().getControl().getDisplay().isDisposed();
	}

	/**
	 * Disposes of the refresh daemon
	 */
	public void dispose() {
		// The flag is set first so the run loop ends, and join then waits for run to return.
		fDaemon.dispose();
		try {
			fDaemon.join();
		} catch (InterruptedException e) {
			DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
					e.getMessage());
		}

		if (fCompilationListenerReg != null) {
			fCompilationListenerReg.unregister();
		}

		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	/**
	 * Installs the autorefresh manager in the supplied viewer
	 * 
	 * @param viewer
	 *            The viewer in which to install
	 * @param site
	 *            The content extension site
	 */
	public static void install(final AbstractTreeViewer viewer,
			ICommonContentExtensionSite site) {
		// The control's data slot under the class name marks installation, so a second install on
		// the same viewer does nothing.
		if (viewer.getControl().getData(AutoRefreshManager.class.getName()) == null) {
			AutoRefreshManager arm = new AutoRefreshManager(viewer, site);

			// Only POST_BUILD events are heard, so changes are seen after the auto-build has run.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(arm,
					IResourceChangeEvent.POST_BUILD);

			arm.fDaemon.schedule();

			viewer.getControl().setData(AutoRefreshManager.class.getName(), arm);
		}
	}

	/**
	 * Returns the current instance
	 * 
	 * @return The auto refresh manager
	 */
	public static AutoRefreshManager getInstance() {
		return instance;
	}

	/**
	 * Requests a {@link Node} refresh.
	 * 
	 * @param elements
	 *            The elements to refresh
	 */
	public static void requestRefresh(Node... elements) {
		if (instance != null) {
			// With no arguments Arrays.asList gives an empty list, which asyncRefresh ignores.
			instance.asyncRefresh(Arrays.asList(elements));
		}
	}

	/**
	 * Requests a {@link Node} removal.
	 * 
	 * @param elements
	 *            The elements to remove
	 */
	public static void requestDelete(Node... elements) {
		if (instance != null) {
			instance.asyncDelete(Arrays.asList(elements));
		}
	}

	/**
	 * Requests a {@link Node} addition.
	 * 
	 * @param elements
	 *            The elements to add
	 */
	public static void requestAdd(Node... elements) {
		if (instance != null) {
			instance.asyncAdd(Arrays.asList(elements));
		}
	}

}
