/*
 * A navigator node for an artefact that sits behind a virtual resource; the artefact's content
 * manager builds its children, image and label. The artefact, its workspace file and its content
 * manager are each resolved on first use and then kept in fields. The constructor already resolves
 * the artefact and the file, because it writes the virtual resource's path onto that file.
 * getParent only works in the anonymous subclasses that DefaultNodeFactory creates.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ArtefactFileNodeImpl extends AbstractNodeContainer implements ArtefactFileNode {


    private MSArtefact fArtifact;
	private IFile fWorkspaceFile; // May be null
	private ArtefactContentManager fContentManager;

	/**
     * @param virtualResource the virtual resource
     * @param artifact the artifact, may be null
     */
	ArtefactFileNodeImpl(IResource virtualResource, MSArtefact artifact) {
		super(virtualResource);
		if (fArtifact== null || artifact != null) {
			fArtifact = artifact;
		}
		// Store the virtual resource path in a persistent property of the workspace file
		IFile file = getFile();
		if (file != null) {
            try {
            	// For example, a resource at miaStudio/virtualStore/X stores
            	// "miaStudio/virtualStore/X" under LINK_PROPERTY, and a CoreException leaves the
            	// file without the property while construction goes on.
            	file.setPersistentProperty(LINK_PROPERTY, virtualResource.getProjectRelativePath().toString());
            } catch (CoreException e) {
            }
        }
	}

	@Override
	public MSArtefact getArtefact() {
		if (fArtifact == null) {
			fArtifact = adaptFromStore(MSArtefact.class);
		}
		return fArtifact;
	}

	@Override
	public IFile getFile() {
		// A null result is not remembered, so the lookup runs again on the next call.
		if (fWorkspaceFile == null) {
			fWorkspaceFile = IArtefactUtils.INSTANCE.getWorkspaceFile(getArtefact());
		}
		return fWorkspaceFile;
	}

	@Override
	public ArtefactContainerNode getParent() {
		// Never used
		throw new UnsupportedOperationException();
	}

	@Override
	protected Node createChild(IResource resource) {
		return getContentManager().createChildElement(this, resource);
	}

	@Override
	public Image getImage() {
		return getContentManager().getImage(getArtefact());
	}

	@Override
	public StyledString getLabel() {
		return getContentManager().getLabel(getArtefact());
	}

	@Override
	protected void preRefresh() {
		// A failure in aboutToRefresh is only written to the debug log, so super.preRefresh still
		// runs.
		try {
			getContentManager().aboutToRefresh(getArtefact());
		} catch (Exception ex) {
			DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
		}
		super.preRefresh();
	}

	private ArtefactContentManager getContentManager() {
		if (fContentManager == null) {
			fContentManager = NodeFactory.INSTANCE.getContentManager(getArtefact());
			// Throwing here makes image, label, child creation and refresh fail at once for an
			// artefact that no registered manager can handle.
			if (fContentManager == null) {
				throw new IllegalStateException(
						MessageFormat.format("No content manager is registered for {0}", getArtefact()));
			}
		}
		return fContentManager;
	}
 }
