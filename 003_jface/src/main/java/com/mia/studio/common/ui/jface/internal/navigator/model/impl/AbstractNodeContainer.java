/*
 * Gives a resource node children. fetchChildren lists the direct members of the container, hidden
 * and phantom ones included, turns each into a node through createChild, and stores their visible
 * form in a static map keyed by resource. getVisibleChildren and visibleChildrenComputed only read
 * that map, so visible children exist only after a fetch. A refresh flag, set by preRefresh, makes
 * the next fetch first refresh one level from disk and wait for refresh and build jobs. Subclasses
 * supply createChild and may reshape the visible list through computeVisibleChildrenFrom.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeContainer;
import com.mia.studio.common.ui.jface.internal.navigator.util.NodeVisitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class AbstractNodeContainer extends AbstractNode implements NodeContainer {
	/**
	 * Shared by all containers and keyed by resource, so two container nodes over the same
	 * resource read and replace one entry; single map calls are synchronized by the wrapper.
	 */
	private static final Map<IResource, List<Object>> CONTAINER_TO_CHILDREN_MAP = Collections.synchronizedMap(new HashMap<IResource, List<Object>>());

	/**
	 * When true, fetchChildren refreshes the container from disk first; it stays set until
	 * setRefreshResource(false) is called.
	 */
	private boolean fRefresh;


	/**
	 * Returns a read-only view, or null when the resource is null or nothing is cached, meaning
	 * children were never fetched or the cache was cleared.
	 */
	private static final List<Object> getCachedChildren(final IResource resource) {
		List<Object> result = null;

		if (resource != null) {
			result = CONTAINER_TO_CHILDREN_MAP.get(resource);
			if (result != null)
				result = Collections.unmodifiableList(result);
		}

		return result;
	}

	private static final void cacheChildren(final IResource resource, final List<Object> children) {
		if (resource != null)
			CONTAINER_TO_CHILDREN_MAP.put(resource, children);
	}

	private static final void clearCache(final IResource resource) {
		CONTAINER_TO_CHILDREN_MAP.remove(resource);
	}

	public AbstractNodeContainer(final IResource resource) {
		super(resource);
	}

	public AbstractNodeContainer(final IProject project, final IPath location) {
		super(project, location);
	}

	public void setRefreshResource(final boolean refresh) {
		this.fRefresh = refresh;
	}

	private boolean resourceIsOutOfSync() {
		return this.fRefresh;
	}


	/**
	 * Pre-order walk: visits this node, then each child of a fresh fetchChildren call, which also
	 * rebuilds the cache. The walk stops and returns false as soon as the visitor returns false
	 * here or anywhere below.
	 */
	@Override
	public boolean accept(final NodeVisitor visitor) {
		boolean goOn = visitor.visit(this);
		if (goOn) {
			final Iterator<Node> iterator = fetchChildren().iterator();
			while (iterator.hasNext()) {
				final Node childElement = iterator.next();
				if (!childElement.accept(visitor)) {
					goOn = false;
					break;
				}
			}
		}
		return goOn;
	}

	@Override
	public IContainer getResource() {
		return (IContainer) super.getResource();
	}

	/**
	 * The visitor sees the container itself first, then stops at the first other member. Any
	 * exception, such as a missing container, reports true.
	 */
	@Override
	public boolean hasChildren() {
		final boolean[] result = new boolean[1];
		try {
			final IResource current = getResource();
			current.accept(new IResourceVisitor() {

				/**
				 * Return false if a child resource is found. We don't need to go
				 * further.
				 */
				@Override
				public boolean visit(final IResource resource) throws CoreException {
					if (!current.equals(resource)) {
						result[0] = true;
					}
					return !result[0];
				}

			}, IResource.DEPTH_ONE, IContainer.INCLUDE_HIDDEN | IContainer.INCLUDE_PHANTOMS);
		} catch (final Exception e) {
			result[0] = true;// if it doesn't exist or whenever an exception
			// occurs, we return true
		}
		return result[0];
	}

	@Override
	public Object[] getVisibleChildren() {
		// Stays empty until fetchChildren has cached a list for this resource, and again after
		// preRefresh clears it.
		Object[] result = new Object[] {};
		synchronized (this) {
			final List<Object> list = getCachedChildren(getResource());
			if (list != null)
				result = list.toArray(new Object[list.size()]);
		}
		return result;
	}

	@Override
	public boolean visibleChildrenComputed() {
		boolean result = false;
		synchronized (this) {
			result = getCachedChildren(getResource()) != null;
		}
		return result;
	}

	@Override
	public List<Node> fetchChildren() {
		final List<Node> target = new ArrayList<Node>();
		synchronized (this) {
			// Clearing first means a failed member walk leaves no stale entry, so
			// visibleChildrenComputed then reports false.
			clearCache(getResource());
			final IResource virtualResource = getResource();
			if (resourceIsOutOfSync())
				try {
					// perform a 1 level refresh of the parent
					virtualResource.refreshLocal(IResource.DEPTH_ONE, null);
					// Blocks until pending jobs of these families end, so the member listing below
					// sees the refreshed state.
					for (final Object family : new Object[] {
							ResourcesPlugin.FAMILY_MANUAL_REFRESH,
							ResourcesPlugin.FAMILY_AUTO_REFRESH,
							ResourcesPlugin.FAMILY_MANUAL_BUILD,
							ResourcesPlugin.FAMILY_MANUAL_BUILD })
						Job.getJobManager().join(family, null);
				} catch (final Exception ex) {
					MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
				}

			try {
				virtualResource.accept(new IResourceVisitor() {

					@Override
					public boolean visit(final IResource resource) throws CoreException {
						if (!virtualResource.equals(resource)) {

							final Node child = createChild(resource);
							// Members for which createChild returns null are skipped and logged
							// only when the preference flag is on.
							if (child == null) {

								if (isFSEnabledForArtifactsSubElements())
									MiaStudioLogger.logWarning(MessageFormat.format("Unable to create navigator element for {0}", resource), MiaCommonUiJfacePlugin.getDefault());
							} else
								target.add(child);
						}
						// Returning true cannot go deeper than the DEPTH_ONE limit given to
						// accept.
						return true;
					}

				}, IResource.DEPTH_ONE, IContainer.INCLUDE_HIDDEN | IContainer.INCLUDE_PHANTOMS);
				// The cache keeps the subclass's visible form, which may differ from the node list
				// returned; on failure the returned list holds the children built before it.
				cacheChildren(virtualResource, Arrays.asList(computeVisibleChildrenFrom(target)));
			} catch (final Exception e) {
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), e.getMessage());
			}
		}
		return Collections.unmodifiableList(target);
	}

	/**
	 * By default the nodes themselves are the visible children.
	 */
	protected Object[] computeVisibleChildrenFrom(final List<Node> list) {
		return list.toArray(new Object[list.size()]);
	}

	/**
	 * Prefers an existing file with that relative name; otherwise returns a folder handle, which
	 * may not exist.
	 */
	@Override
	public IResource getChildResource(final String name) {
		final IPath path = new Path(name);
		IResource result = getResource().getFile(path);
		if (result == null || !result.exists())
			result = getResource().getFolder(path);
		return result;
	}

	@Override
	public <T extends Node> T createChildElement(final String name) {
		return (T) createChild(getChildResource(name));
	}

	/**
	 * Order: base stores are dropped, the next fetch is marked to resync with disk, then the
	 * cached visible children are removed.
	 */
	@Override
	protected void preRefresh() {
		super.preRefresh();
		setRefreshResource(true);
		clearCache(getResource());
	}

	protected abstract Node createChild(IResource resource);

	/**
	 * Read from the preferences once and then reused for the life of the class, so later
	 * preference changes are not seen.
	 */
	private static Boolean fsEnabledForArtifactsSubElements = null;


	public static boolean isFSEnabledForArtifactsSubElements() {
		if (fsEnabledForArtifactsSubElements == null) {
			final IPreferenceStore prefs = MiaCommonUiJfacePlugin.getDefault().getPreferenceStore();
			fsEnabledForArtifactsSubElements = Boolean.FALSE;
			// Stays false when the plugin has no preference store.
			if (prefs != null)
				fsEnabledForArtifactsSubElements = prefs.getBoolean("ComputeArtefactsElementsVirtualResourcesTree");
		}
		return fsEnabledForArtifactsSubElements;
	}

}
