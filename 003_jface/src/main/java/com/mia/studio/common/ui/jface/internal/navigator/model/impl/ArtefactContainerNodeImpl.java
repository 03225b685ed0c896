/*
 * Root node of a project's artefact view, backed by the project's artefact virtual store folder.
 * Before each fetch and each refresh it asks for the virtual store link to be created, and the
 * result of that call during a fetch decides whether the fetch resyncs with disk. Children are
 * artefact file nodes built by the NodeFactory. Their visible form replaces each node with its
 * IFile, and getVisibleChildren then adds a node for each excluded workspace artefact and removes
 * that artefact's file.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ArtefactContainerNodeImpl extends AbstractNodeContainer implements ArtefactContainerNode {
	/**
	 * Built once at class load, a directory icon with a logo overlay at the top right, shared by
	 * all instances.
	 */
	private static final Image IMAGE;
	static {
		final String baseImagePath = "icons/obj16/directory.gif";
		final Image baseImage = ImageUtils.getImage("com.mia.studio.common.ui.jface", baseImagePath);
		IMAGE = ImageUtils.addLogoOverlay(baseImagePath, baseImage, IDecoration.TOP_RIGHT);
	}


	ArtefactContainerNodeImpl(final IProject project) {
		// The base constructor rejects null, so a null store folder throws
		// IllegalArgumentException.
		super(IProjectUtils.getArtifactVirtualStoreFolder(project));
	}

	@Override
	public String getBundleSymbolicName() throws CoreException {
		return IProjectUtils.getBundleSymbolicName(getProject());
	}

	@Override
	public List<MSArtefact> getArtefacts() throws CoreException {
		final String bundleSymbolicName = getBundleSymbolicName();
		// Empty when the project has no bundle symbolic name; otherwise the workspace artefacts of
		// that bundle.
		return bundleSymbolicName == null ? Collections.<MSArtefact> emptyList() : IArtefactUtils.INSTANCE.getWorkspaceArtefacts(getBundleSymbolicName());
	}


	@Override
	public String getDisplayString() {
		return getProject().getName();
	}


	@Override
	public List<Node> fetchChildren() {
		try {
			// A true result sets the refresh flag, so the folder is refreshed from disk before
			// listing; when the link call fails, the flag keeps its previous value.
			final boolean checkResource = IProjectUtils.createVirtualStoreLink(getProject());
			setRefreshResource(checkResource);
		} catch (final CoreException e) {
			MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
		}
		return super.fetchChildren();
	}

	@Override
	protected Object[] computeVisibleChildrenFrom(final List<Node> list) {
		final Object[] objects = new Object[list.size()];
		int index = 0;
		for (final Node element : list) {
			Object child = element;
			// A file node whose file is null stays in the list as the node itself.
			if (element instanceof ArtefactFileNode) {
				final IFile file = ((ArtefactFileNode) element).getFile();
				if (file != null)
					child = file;
			}

			objects[index++] = child;
		}

		return objects;
	}

	@Override
	public Object[] getVisibleChildren() {
		// Starts from the cached visible children, so before any fetch the result holds only
		// excluded-artefact nodes.
		final List<Object> children = new ArrayList<Object>(Arrays.asList(super.getVisibleChildren()));

		try {
			final String symbolicName = getBundleSymbolicName();
			// Excluded artefacts are looked up again on each call; a failure is logged and the
			// children gathered so far are returned.
			for (final MSArtefact artefact : IArtefactUtils.INSTANCE.getWorkspaceExcludedArtefacts(symbolicName, null))
				excludeVisibleArtefact(children, artefact);
		} catch (final CoreException e) {
			MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
		}
		return children.toArray(new Object[children.size()]);

	}

	/**
	 * Removal works by IFile equality, because computeVisibleChildrenFrom put IFile objects in the
	 * list; List.remove drops only the first equal entry.
	 */
	private void excludeVisibleArtefact(final List<Object> children, final MSArtefact artefact) {
		// child excluded artefact node
		children.add(new ExcludedArtefactNodeImpl(artefact, this));
		// remove artefact file node if necessary
		final IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
		if (file != null)
			children.remove(file);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method always returns <code>NULL</code> as an artefact virtual store
	 * is a root node.
	 */
	@Override
	public Node getParent() {
		return null;
	}

	@Override
	public Image getImage() {
		return IMAGE;
	}

	@Override
	public StyledString getLabel() {
		return new StyledString(toString());
	}


	@Override
	public String toString() {
		// Returns the fixed name "resources" instead of the folder name; getLabel shows this same
		// text.
		return "resources";
	}

	@Override
	protected Node createChild(final IResource resource) {
		return NodeFactory.INSTANCE.createArtefactFile(this, resource);
	}

	/**
	 * Invalidates the shared workspace artefacts cache and re-ensures the link before the base
	 * class drops stores and cache and marks the next fetch to resync.
	 */
	@Override
	protected void preRefresh() {
		IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();
		try {
			IProjectUtils.createVirtualStoreLink(getProject());
		} catch (final CoreException e) {
			MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
		}
		super.preRefresh();
	}



}
