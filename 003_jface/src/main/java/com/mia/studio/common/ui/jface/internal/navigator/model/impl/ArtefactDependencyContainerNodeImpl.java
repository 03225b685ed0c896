/*
 * Child of the dependencies node that stands for one bundle, identified only by its symbolic name
 * and its parent. Each fetch asks IArtefactUtils for that bundle's artefacts and wraps each one in
 * a dependency node from the NodeFactory. It has no resource, project or location, caches nothing,
 * and does not lead visitors into its children.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependenciesNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ArtefactDependencyContainerNodeImpl implements ArtefactDependencyContainerNode {
	private final ArtefactDependenciesNode fParent;
	private final String fBundleSymbolicName;

	ArtefactDependencyContainerNodeImpl(final ArtefactDependenciesNode parent, final String aBundleSymbolicName) {
		super();
		fBundleSymbolicName = aBundleSymbolicName;
		fParent = parent;
	}

	@Override
	public boolean visibleChildrenComputed() {
		// Always false; children are rebuilt on every request.
		return false;
	}

	@Override
	public Object[] getVisibleChildren() {
		// Triggers a full artefact lookup on each call.
		final List<?> list = fetchChildren();
		return list.toArray(new Object[list.size()]);
	}

	@Override
	public boolean hasChildren() {
		// Always true, even when the bundle has no artefacts.
		return true;
	}

	@Override
	public <T extends Node> List<T> fetchChildren() {
		final List<MSArtefact> artefacts = IArtefactUtils.INSTANCE.getArtefacts(fBundleSymbolicName);
		final List<T> nodes = new ArrayList<T>();
		for (final MSArtefact artefact : artefacts)
			nodes.add((T) NodeFactory.INSTANCE.createDependency(this, artefact, false));
		return Collections.unmodifiableList(nodes);
	}

	@Override
	public <T extends Node> T createChildElement(final String name) {
		// Children cannot be created by name here, so this always returns null.
		return null;
	}

	@Override
	public ArtefactDependenciesNode getParent() {
		return fParent;
	}

	@Override
	public Image getImage() {
		// Folder icon when the bundle is a workspace project, jar icon otherwise; the overlay
		// image is requested again on each call.
		final String baseImagePath = IProjectUtils.isWorskpaceProject(fBundleSymbolicName) ? "icons/obj16/directory.gif" : "icons/obj16/jar_obj.gif";
		final Image baseImage = ImageUtils.getImage("com.mia.studio.common.ui.jface", baseImagePath);
		return ImageUtils.addLogoOverlay(baseImagePath, baseImage, IDecoration.TOP_RIGHT);
	}

	@Override
	public StyledString getLabel() {
		return new StyledString(fBundleSymbolicName);
	}

	@Override
	public boolean accept(final NodeVisitor visitor) {
		// Returns false without visiting, so a visitor walk stops at this node.
		return false;
	}

	@Override
	public IProject getProject() {
		// Null, like location and resource, since the node is not backed by a workspace resource.
		return null;
	}

	@Override
	public IPath getLocation() {
		return null;
	}

	@Override
	public IResource getResource() {
		return null;
	}

	@Override
	public void refresh() {
		// nothing

	}

	@Override
	public ErrorStatus getErrorStatus() {
		return ErrorStatus.Correct;
	}

	@Override
	public String getBundleSymbolicName() {
		return fBundleSymbolicName;
	}
}
