package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.common.ui.jface.internal.utils.ExtendedUIJob;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Lazy loading job for node children
 */
public class LoadingNodeJob extends Job {
	/**
	 * Milliseconds between animation refreshes.
	 */
	private static final long ANIMATION_DELAY = 200L;
	private final AbstractTreeViewer fViewer;
	private final LoadingNode fPlaceHolder;

	/**
	 * Encapsulates the animation loop that refreshes the UI
	 */
	private class AnimationRoutine implements ExtendedUIJob.Routine {
		/**
		 * Default constructor
		 */
		public AnimationRoutine() {
			super();
		}

		/**
		 * Animates the state of the placeholder by refreshing it in the viewer
		 * and asking to be rescheduled until the placeholder is disposed.
		 * 
		 * @see com.mia.studio.common.ui.jface.internal.utils.ExtendedUIJob.Routine#updateUI()
		 */
		@Override
		public IStatus updateUI() throws InvocationTargetException {
			IStatus result;

			if (getPlaceHolder().isDisposed()) {
				result = Status.OK_STATUS;
			} else {
				getViewer().refresh(getPlaceHolder(), true);
				// Returning RESCHEDULE keeps the animation repeating until the placeholder is
				// disposed.
				result = RESCHEDULE;
			}

			return result;
		}
	}

	/**
	 * Encapsulates the action that publishes the children of the loading model
	 * element to the tree viewer
	 */
	private class PublicationRoutine implements ExtendedUIJob.Routine {
		private final Object[] fChildren;

		/**
		 * Default constructor
		 * 
		 * @param children
		 *            The actual children to publish
		 */
		public PublicationRoutine(Object[] children) {
			super();
			fChildren = children;
		}

		/**
		 * Removes the placeholder from the viewer and adds the loaded children
		 * under its tree node, unless the viewer control is disposed
		 * 
		 * 
		 * @see com.mia.studio.common.ui.jface.internal.utils.ExtendedUIJob.Routine#updateUI()
		 */
		@Override
		public IStatus updateUI() throws InvocationTargetException {
			if (!getViewer().getControl().isDisposed()) {
				// The children are added before the placeholder is removed: removing the last child
				// collapses the node (GTK), and a collapsed node only gets an expand dummy on add.
				getViewer().add(getPlaceHolder().getTreeNode(), fChildren);
				getViewer().remove(getPlaceHolder());
				// With no children, the node's leftover expand dummy would show as a blank row.
				if (fChildren.length == 0 && getViewer() instanceof TreeViewer)
					((TreeViewer) getViewer()).setHasChildren(getPlaceHolder().getTreeNode(), false);
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Returns the viewer associated with this job
	 * 
	 * @return The viewer
	 */
	public AbstractTreeViewer getViewer() {
		return fViewer;
	}

	/**
	 * Returns the placeholder node
	 * 
	 * @return The node
	 */
	public LoadingNode getPlaceHolder() {
		return fPlaceHolder;
	}

	/**
	 * Default constructor
	 * 
	 * @param viewer
	 *            The viewer
	 * @param placeHolder
	 *            The placeholder node
	 */
	public LoadingNodeJob(AbstractTreeViewer viewer, LoadingNode placeHolder) {
		// The job is named after the element being loaded.
		super(placeHolder.getLoadingElement().toString());
		fViewer = viewer;
		fPlaceHolder = placeHolder;
		setSystem(true);
	}

	/**
	 * Runs the lazy loading job. This will create an animation loop job and
	 * schedule it with short delays between updates. It will then fetch its
	 * children through the published API. Finally, it will associate the
	 * visible children of this node with the publication routine so they can be
	 * added to the viewer.
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The animation starts before the fetch, so it runs while the children load.
		ExtendedUIJob animationJob = new ExtendedUIJob(null,
				"AnimatingChildren:" + getPlaceHolder().getLoadingElement(),
				new AnimationRoutine(), ANIMATION_DELAY);

		animationJob.setSystem(true);
		animationJob.schedule();

		// Empty default: if the fetch throws, the placeholder is still removed and an empty list
		// is published, and the exception propagates after the finally block.
		Object[] children = new Object[0];

		try {
			NodeContainer container = fPlaceHolder.getLoadingElement();
			container.fetchChildren();
			children = container.getVisibleChildren();
		} finally {
			// Disposing first stops the next animation tick and frees the container for a later
			// load.
			fPlaceHolder.dispose();

			ExtendedUIJob publishJob = new ExtendedUIJob(null,
					"PublishingChidlren:" + getPlaceHolder().getLoadingElement(),
					new PublicationRoutine(children));

			publishJob.setSystem(true);
			publishJob.schedule();
		}

		return Status.OK_STATUS;
	}
}
