/*
 * A root node without a workspace resource that lists the bundles whose artefacts a project can
 * reach. It keeps only the project's bundle symbolic name. Each fetch recomputes the accessible
 * artefacts, collects the distinct bundle names other than its own, and builds one dependency
 * container per name through the NodeFactory. Nothing is cached and refresh does nothing.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependenciesNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ArtefactDependenciesNodeImpl implements ArtefactDependenciesNode {
	/**
	 * Null when the name could not be read from the project.
	 */
	private final String fBundleSymbolicName;


	ArtefactDependenciesNodeImpl(final String aBundleSymbolicName) {
		super();
		fBundleSymbolicName = aBundleSymbolicName;
	}

	ArtefactDependenciesNodeImpl(final IProject project) {
		this(getBundleSymbolicName(project));
	}

	/**
	 * Returns null when the name cannot be read; fetchChildren then lists no
	 * dependencies.
	 */
	private static String getBundleSymbolicName(final IProject project) {
		String symbolicName = null;
		try {
			symbolicName = IProjectUtils.getBundleSymbolicName(project);
		} catch (final CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
		}
		return symbolicName;
	}

	@Override
	public boolean visibleChildrenComputed() {
		// Always false, since children are rebuilt on each request rather than cached.
		return false;
	}

	@Override
	public Object[] getVisibleChildren() {
		// Recomputes the artefacts and nodes on every call.
		final List<?> list = fetchChildren();
		return list.toArray(new Object[list.size()]);
	}

	@Override
	public boolean hasChildren() {
		// Always true, even when a fetch would be empty, for example with no name or no other
		// bundle.
		return true;
	}

	@Override
	public <T extends Node> List<T> fetchChildren() {
		if (fBundleSymbolicName == null)
			return Collections.emptyList();
		final List<MSArtefact> artefacts = IArtefactUtils.INSTANCE.computeAccessibleArtefacts(fBundleSymbolicName, null);
		// The set drops duplicates: artefacts from bundles A, B, B and the own bundle give two
		// nodes, A and B. Node order follows the set's iteration, not the artefact order.
		final Set<String> set = new HashSet<String>();
		// compute a set of Bundle Symbolic Names.
		for (final MSArtefact artefact : artefacts)
			if (!fBundleSymbolicName.equals(artefact.getBundleSymbolicName()))
				set.add(artefact.getBundleSymbolicName());
		final List<T> nodes = new ArrayList<T>();
		for (final String bundleSymbolicName : set)
			nodes.add(createChildElement(bundleSymbolicName));
		return Collections.unmodifiableList(nodes);
	}

	@Override
	public <T extends Node> T createChildElement(final String name) {
		return (T) NodeFactory.INSTANCE.createDependencyContainer(this, name);
	}

	@Override
	public Node getParent() {
		return null;
	}

	@Override
	public Image getImage() {
		return ImageUtils.getImage("com.mia.studio.common.ui.jface", "icons/obj16/classpath.gif");
	}

	@Override
	public StyledString getLabel() {
		return new StyledString("Mia-Studio Dependencies");
	}

	@Override
	public boolean accept(final NodeVisitor visitor) {
		// Returns false without visiting, so a visitor walk stops here and sees none of the
		// children.
		return false;
	}

	@Override
	public IProject getProject() {
		// Null, like location and resource, because this node has no workspace resource behind it.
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
	public String getBundleSymbolicName() throws CoreException {
		return fBundleSymbolicName;
	}
}
