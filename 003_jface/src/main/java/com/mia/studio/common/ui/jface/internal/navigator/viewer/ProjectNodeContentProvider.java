package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.model.impl.AbstractNodeContainer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

/**
 * Provides the content for MiaStudio projects
 */
public class ProjectNodeContentProvider implements ICommonContentProvider {

	/**
	 * Set in init, so it refers to the most recently initialised provider, or null before any
	 * init.
	 */
	private static ProjectNodeContentProvider instance;
	private ICommonContentExtensionSite fSite;
	private AbstractTreeViewer fViewer;

	/**
	 * Opens every selected Node whose content manager can be found; other selected elements are
	 * ignored.
	 */
	private static class OpenListener implements IOpenListener {

		public OpenListener() {
			super();
		}

		@Override
		public void open(OpenEvent event) {
			for (Object toOpen : ((IStructuredSelection) event.getSelection()).toArray()) {
				if (toOpen instanceof Node) {
					ArtefactContentManager contentManager = getContentManager((Node) toOpen);
					if (contentManager != null) {
						contentManager.openInEditor((Node) toOpen);
					}
				}
			}

		}

		/**
		 * Returns the {@link ArtefactContentManager} associated with the given element. Walk the element ancestors list
		 * to find out if one of them defines an {@link MSArtefact}
		 * 
		 * @param element
		 * @return a {@link ArtefactContentManager}
		 */
		private static ArtefactContentManager getContentManager(Node element) {
			ArtefactContentManager result = null;

			// Walks up through the parents until it reaches an ArtefactFileNode or the root, where
			// getParent gives null.
			Node file = element;

			// find out if one of the element ancestors defines an artefact
			while (!(file instanceof ArtefactFileNode) && file != null) {
				file = file.getParent();
			}

			// The nearest artefact file ancestor takes precedence over the dependency artefact of
			// the element itself.
			if (file != null) {
				// an artefact was found in the node ancestors
				result = NodeFactory.INSTANCE.getContentManager(((ArtefactFileNode) file).getArtefact());

			} else if (element instanceof ArtefactDependencyNode) {
				// for dependencies : use the underlying artefact
				result = NodeFactory.INSTANCE.getContentManager(((ArtefactDependencyNode) element).getArtefact());
			}

			return result;
		}
	}

	public static ProjectNodeContentProvider getDefault() {
		return instance;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Assumes a tree viewer; any other viewer type fails the cast. Each input change installs
		// auto-refresh and adds a further open listener.
		fViewer = (AbstractTreeViewer) viewer;
		AutoRefreshManager.install(fViewer, fSite);
		fViewer.addOpenListener(new OpenListener());
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		Object[] result = null;

		// list of children for MiaStudio projects
		List<Object> elts = new ArrayList<Object>();

		// A MiaStudio project always shows exactly two children, the artefact container followed
		// by the dependencies.
		if (parentElement instanceof IProject && IProjectUtils.hasMiaStudioNature((IProject) parentElement)) {
			// this is a MiaStudio Project : create the artefact container and the dependency container
			elts.add(NodeFactory.INSTANCE.createArtefactContainer((IProject) parentElement));
			elts.add(NodeFactory.INSTANCE.createDependencies((IProject) parentElement));

		} else if (parentElement instanceof NodeContainer) {
			// compute the container children, possibly through a loading job
			result = getContainerChildren((NodeContainer) parentElement);

		} else if (AbstractNodeContainer.isFSEnabledForArtifactsSubElements() && (parentElement instanceof IFile)
				&& IFileUtils.ARTEFACT_EXTENSIONS.contains(((IFile) parentElement).getFileExtension())) {
			// this is a IResource (resource defining an artefact)

			// add the artefact elements
			MSArtefact artefact = NodeViewerHelper.getArtefactFromResource((IResource) parentElement);
			// An artefact file whose artefact cannot be resolved shows no children.
			if (artefact != null) {
				result = getContainerChildren(NodeFactory.INSTANCE.createArtefactFile(
						((IFile) parentElement).getProject(), artefact));
			}
		}

		// This also turns a non-matching parent into an empty array, never null.
		if (result == null) {
			result = new Object[elts.size()];
			elts.toArray(result);
		}

		return result;
	}

	/**
	 * Gets the children from a container
	 * 
	 * @param container
	 * @return the children, or a loading placeholder
	 */
	private Object[] getContainerChildren(NodeContainer container) {
		Object[] result = null;

		// A container that is already loading gets a new placeholder rather than a second job.
		if (LoadingNode.isBeingLoaded(container)) {
			// container is already being loaded by a job : return a "loading" placeholder to the viewer
			result = new Object[] { LoadingNode.createPlaceHolder(container) };
		} else if (container.visibleChildrenComputed()) {
			// container is already loaded : return children
			result = container.getVisibleChildren();
		} else {
			// create a loading place holder, and not yet inited for the container, return the placeholder to the viewer,
			// and initialize the container

			LoadingNode placeHolder = LoadingNode.createPlaceHolder(container);
			// The placeholder is returned even if no job is started; canBeginLoading decides
			// whether this call starts the load.
			if (LoadingNode.canBeginLoading(container)) {
				new LoadingNodeJob(fViewer, placeHolder).schedule();
			}

			result = new Object[] { placeHolder };
		}

		return result;
	}

	public Object getParent(Object element) {
		Object result = null;
		if (element instanceof IResource) {
			result = ((IResource) element).getParent();
		} else if (element instanceof ArtefactContainerNode) {
			// Artefact containers are reported as children of their project, matching getChildren.
			result = ((ArtefactContainerNode) element).getProject();
		} else if (element instanceof Node) {
			result = ((Node) element).getParent();
		}
		return result;
	}

	public boolean hasChildren(Object element) {
		// Defaults to true, so the viewer will ask getChildren, which may return an empty array.
		// Only artefact files and placeholders give a definite answer here.
		boolean hasChildren = true;

		if (element instanceof IFile
				&& IFileUtils.ARTEFACT_EXTENSIONS.contains(((IFile) element).getFileExtension())) {
			// Artefact files can be expanded only when file-system sub-elements are enabled,
			// matching the same check in getChildren.
			hasChildren = AbstractNodeContainer.isFSEnabledForArtifactsSubElements();
		} else if (element instanceof LoadingNode) {
			// loading place holders don't have children
			hasChildren = false;
		}

		return hasChildren;
	}

	public void restoreState(IMemento aMemento) {
		// Nothing to do
	}

	public void saveState(IMemento aMemento) {
		// Nothing to do
	}

	public void init(ICommonContentExtensionSite site) {
		this.fSite = site;
		instance = this;
	}

	public Viewer getViewer() {
		return fViewer;
	}

	/**
	 * The static instance and the viewer reference are left in place.
	 */
	public void dispose() {
		fSite = null;
	}

}
