/*
 * A leaf node shown when an artefact's meta-model is missing; its label is marked as unavailable
 * and struck out. It takes its image and label text from the artefact's content manager, which it
 * looks up once and keeps. It has no project, location or resource, its refresh does nothing, and
 * it always reports ErrorStatus.Correct.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ExcludedArtefactNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * This node is a fallback for an artifact whose meta-model is not available.
 */
public class ExcludedArtefactNodeImpl implements ExcludedArtefactNode {

	private static final String LABEL_PREFIX = "[Meta-model not available] ";
	private final MSArtefact fArtifact;
	private ArtefactContentManager fContentManager;
	private final Node fParent;

	public ExcludedArtefactNodeImpl(MSArtefact artifact, Node parent) {
		fArtifact = artifact;
		fParent = parent;
	}

	@Override
	public Node getParent() {
		return fParent;
	}

	@Override
	public Image getImage() {
		return getContentManager().getImage(fArtifact);
	}

	@Override
	public StyledString getLabel() {
		// The prefix is 27 characters long. With a manager label "Foo" the total length is 30, so
		// characters 0 to 26 get ERROR_STYLE and the 3 characters from offset 27 get
		// STRIKEOUT_STYLE.
		StyledString label = new StyledString(LABEL_PREFIX);
		label.append(getContentManager().getLabel(fArtifact));
		int labelLength = label.length() - LABEL_PREFIX.length();
		label.setStyle(0, LABEL_PREFIX.length(), ERROR_STYLE);
		label.setStyle(LABEL_PREFIX.length(), labelLength, STRIKEOUT_STYLE);
		return label;
	}

	@Override
	public boolean accept(NodeVisitor visitor) {
		// The visitor is never called, and the result is always false.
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
		return fArtifact;
	}


	private ArtefactContentManager getContentManager() {
		if (fContentManager == null) {
			fContentManager = NodeFactory.INSTANCE.getContentManager(getArtefact());
			// If no registered manager can handle the artefact, getImage and getLabel fail with
			// this exception.
			if (fContentManager == null) {
				throw new IllegalStateException(
						MessageFormat.format("No content manager is registered for {0}", getArtefact()));
			}
		}
		return fContentManager;
	}

}
