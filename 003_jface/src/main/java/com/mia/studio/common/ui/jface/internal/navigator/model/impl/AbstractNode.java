/*
 * Wraps one workspace resource as a navigator tree node and derives its project, project-relative
 * path, display name and error status from that resource. Equality compares location URIs, and the
 * hash code is computed once from the same URI string, so two nodes of the same class over one
 * location match. A file store is resolved lazily and reused for adapting the node. Refresh first
 * drops that store and the store of the nearest artefact-file ancestor, then refreshes the
 * resource tree from disk.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractNode implements Node {
	/**
	 * Never null, because the constructor rejects null, so methods here use it without a null
	 * check.
	 */
	private final IResource fResource;

	/**
	 * Null until the first hashCode call, then reused, so later changes to the resource's location
	 * do not change the hash.
	 */
	private Integer fHashCode;

	/**
	 * Filled lazily by getFileStore and reset to null by preRefresh.
	 */
	private IFileStore fStore;


	public AbstractNode(final IResource resource) {
		super();
		if (resource == null)
			throw new IllegalArgumentException();
		this.fResource = resource;
	}

	/**
	 * The location is always resolved as a folder handle of the project, even when a file exists
	 * at that path.
	 */
	public AbstractNode(final IProject project, final IPath location) {
		this(project.getFolder(location));
	}


	@Override
	public IProject getProject() {
		return getResource().getProject();
	}

	@Override
	public IPath getLocation() {
		return getResource().getProjectRelativePath();
	}

	@Override
	public IResource getResource() {
		return this.fResource;
	}

	/**
	 * Maps the highest problem-marker severity over the resource and all its descendants to a
	 * status: an error marker gives Error, a warning gives Warning, and info or no marker stays
	 * Correct. A missing resource, or a failed marker lookup (logged), also yields Correct.
	 */
	@Override
	public ErrorStatus getErrorStatus() {
		ErrorStatus status = ErrorStatus.Correct;
		final IResource resource = getResource();
		if (resource != null && resource.exists())
			try {
				final int severity = resource.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
				if (severity == IMarker.SEVERITY_ERROR)
					status = ErrorStatus.Error;
				else if (severity == IMarker.SEVERITY_WARNING)
					status = ErrorStatus.Warning;
			} catch (final CoreException ex) {
				MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
			}
		return status;
	}

	@Override
	public final int hashCode() {
		if (this.fHashCode == null) // cache hashCode value for subclasses
			this.fHashCode = basicHashCode();
		return this.fHashCode;
	}

	/**
	 * Final, so subclasses change equality only through basicEquals, keeping it paired with the
	 * cached hash.
	 */
	@Override
	public final boolean equals(final Object obj) {
		return basicEquals(obj);
	}


	/**
	 * The result is 31 * 1 + hash, i.e. 31 plus the hash of the location URI string. Any
	 * exception, including a null URI failing on toString, switches to the hash of the workspace
	 * full path string.
	 */
	protected int basicHashCode() {
		final int prime = 31;
		int result = 1;
		int hash;
		// location URI hash, falling back to the full path
		try {
			hash = getResource().getLocationURI().toString().hashCode();
		} catch (final Exception e) {
			hash = getResource().getFullPath().toString().hashCode();
		}
		result = prime * result + hash;
		return result;
	}

	protected boolean basicEquals(final Object obj) {
		if (this == obj)
			return true;
		// An exact class match is required, so nodes of different subclasses over the same
		// resource are never equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		// compare resource object
		final IResource resource = getResource();
		final IResource otherResource = ((AbstractNode) obj).getResource();
		if (resource == null && otherResource != null)
			return false;
		if (resource != null && otherResource != null) {
			URI resourceURI = null;
			URI otherResourceURI = null;
			try {
				resourceURI = resource.getLocationURI();
				otherResourceURI = otherResource.getLocationURI();
			} catch (final Exception ex) {
				MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
			}
			// Equal only when both location URIs are known and equal; a failure reading either URI
			// is logged and makes the nodes unequal.
			return resourceURI != null && otherResourceURI != null && resourceURI.equals(otherResourceURI);
		} else
			return false;
	}

	/**
	 * Resolves the store once and caches it. A CoreException propagates and leaves the cache null,
	 * so the next call tries again.
	 */
	protected IFileStore getFileStore() throws CoreException {
		if (this.fStore == null) {
			final IResource resource = getResource();
			this.fStore = IFileUtils.getStore(resource);
		}
		return this.fStore;
	}

	@Override
	public boolean accept(final NodeVisitor visitor) {
		return visitor.visit(this);
	}

	/**
	 * Returns null when the store is null, when adaptation yields nothing, or when store lookup
	 * fails, the failure being logged.
	 */
	@Override
	public <T> T adaptFromStore(final Class<T> requiredClass) {
		T object = null;
		try {
			final IFileStore store = getFileStore();
			if (store != null)
				object = IAdapterUtils.adapt(store, requiredClass);
		} catch (final CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
		}
		return object;
	}

	@Override
	public void refresh() {
		// Runs before refreshLocal so cached stores are dropped before the disk state is re-read;
		// refresh failures are logged, not rethrown.
		preRefresh();
		try {
			getResource().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (final CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
		}
	}

	protected void preRefresh() {
		final ArtefactFileNode relatedArtefactFile = getRelatedArtefactFile();
		if (relatedArtefactFile != null)
			((ArtefactFileNodeImpl) relatedArtefactFile).preRefresh();
		this.fStore = null;
	}


	/**
	 * Walks up the parent chain and returns the first ArtefactFileNode ancestor, or null when
	 * there is none; the node itself is not checked.
	 */
	private ArtefactFileNode getRelatedArtefactFile() {
		Node parent = getParent();
		ArtefactFileNode result = null;
		while (parent != null && result == null) {
			if (parent instanceof ArtefactFileNode)
				result = (ArtefactFileNode) parent;
			parent = parent.getParent();
		}
		return result;
	}


	@Override
	public String toString() {
		return getResource().getName();
	}


}
