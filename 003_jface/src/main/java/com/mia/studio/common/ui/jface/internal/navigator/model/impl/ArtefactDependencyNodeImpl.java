/*
 * A leaf node in the navigator tree for one artefact under a dependency container. It has no
 * project, location or resource of its own. Its three fields are set once by the constructor,
 * which DefaultNodeFactory.createDependency calls. Image and label come from the content manager
 * that NodeFactory.INSTANCE picks for the artefact.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ArtefactDependencyNodeImpl  implements ArtefactDependencyNode {

	private final ArtefactDependencyContainerNode fParent;
	private final MSArtefact fArtefact;
	private final boolean fSystem;

	ArtefactDependencyNodeImpl(
			ArtefactDependencyContainerNode parent, MSArtefact artefact, boolean system) {
		fParent = parent;
		fArtefact = artefact;
		fSystem = system;
	}

	@Override
	public ArtefactDependencyContainerNode getParent() {
		return fParent;
	}

	@Override
	public Image getImage() {
		// The manager is looked up again on every call instead of being cached in a field as the
		// other node classes do.
		return NodeFactory.INSTANCE.getContentManager(fArtefact).getImage(fArtefact);
	}

	@Override
	public StyledString getLabel() {
		StyledString label;
		// A system dependency shows the fixed text "System" in SYSTEM_STYLE, and no content
		// manager is asked for its label.
		if (isSystem()) {
			label = new StyledString("System", SYSTEM_STYLE);
		} else {
			label = NodeFactory.INSTANCE.getContentManager(fArtefact).getLabel(fArtefact);
		}
		return label;
	}

	@Override
	public boolean accept(NodeVisitor visitor) {
		// The visitor is never called for this node, and the result is always false.
		return false;
	}

	@Override
	public IProject getProject() {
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
	}

	@Override
	public ErrorStatus getErrorStatus() {
		return ErrorStatus.Correct;
	}

	@Override
	public MSArtefact getArtefact() {
		return fArtefact;
	}


	@Override
	public boolean isSystem() {
		return fSystem;
	}

};
