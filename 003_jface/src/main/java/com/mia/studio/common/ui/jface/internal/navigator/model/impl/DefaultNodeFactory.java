/*
 * Creates every kind of navigator node and finds the content managers that supply their images,
 * labels, children and adapters. Managers come from the "artifactContentManager" extension point
 * and are held in a static list shared by all instances. File nodes built for an artefact and
 * project are cached per artefact until invalidateCache clears them. File nodes built from a
 * resource are checked for the virtual store scheme and are never cached. Each created file node
 * gets getParent from an anonymous subclass that returns the container it was created with.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependenciesNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;

public class DefaultNodeFactory implements NodeFactory {

	// Cache file nodes for artifacts
	private final Map<MSArtefact, ArtefactFileNode> artefactFileNodeMap = new WeakHashMap<MSArtefact, ArtefactFileNode>();
	private static final String MANAGER_EXT_ID = "artifactContentManager";
	private static final String MANAGER_ELT = "manager";
	private static final String MANAGER_CLASS_ATTR = "class";

	/**
	 * This is filled lazily by getContentManagers and shared across all factory instances.
	 */
	private static List<ArtefactContentManager> contentManagers;

	public static List<ArtefactContentManager> getContentManagers() {
		// An empty list counts as not loaded, so when no manager is registered the extension
		// registry is queried again on every call.
		if (contentManagers == null || contentManagers.isEmpty()) {
			contentManagers = new ArrayList<ArtefactContentManager>();
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			IConfigurationElement[] configurationElements =
					registry.getConfigurationElementsFor("com.mia.studio.common.ui.jface", MANAGER_EXT_ID);
			for (IConfigurationElement element : configurationElements) {
				String name = element.getName();
				// Only "manager" elements are used; for each one the "class" attribute is
				// instantiated, and a CoreException logs a warning and skips that element.
				if (MANAGER_ELT.equals(name)) {
					try {
						Object manager = element.createExecutableExtension(MANAGER_CLASS_ATTR);
						contentManagers.add((ArtefactContentManager) manager);
					} catch (CoreException e) {
						MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
					}
				}
			}
		}
		// Callers get a read-only view, so only this method changes the list.
		return Collections.unmodifiableList(contentManagers);
	}

	@Override
	public ArtefactContainerNode createArtefactContainer(IProject project) {
		return new ArtefactContainerNodeImpl(project);
	}

	@Override
	public ArtefactFileNode createArtefactFile(final ArtefactContainerNode parent, IResource resource) {
		return new ArtefactFileNodeImpl(resource, null) {
			@Override
			public ArtefactContainerNode getParent() {return parent;}
		};
	}

	@Override
	public ArtefactFileNode createArtefactFile(IProject project, MSArtefact artifact) {
		// The cache is keyed by artefact alone, so a later call for the same artefact with another
		// project returns the first node, whose parent is the first project's container.
		ArtefactFileNode node = artefactFileNodeMap.get(artifact);
		if (node == null) {
			final ArtefactContainerNode parent = createArtefactContainer(project);
			// The node's resource is the folder miaStudio/virtualStore/<virtual resource name> in
			// the given project.
			IResource resource = project.getFolder(
					new Path("miaStudio/virtualStore").append(IFileUtils.getVirtualResourceName(artifact)));
			node =  new ArtefactFileNodeImpl(resource, artifact) {
				@Override
				public ArtefactContainerNode getParent() {return parent;}
			};
			artefactFileNodeMap.put(artifact, node);
		}

		return node;
	}

	@Override
	public ArtefactFileNode createArtefactFile(IResource resource) {
		// An IllegalArgumentException is thrown before any node is built if the resource is not a
		// virtual store resource.
		checkVirtualResource(resource);
		return createArtefactFile(createArtefactContainer(resource.getProject()), resource);
	}

	protected static void checkVirtualResource(IResource resource) {
		String message = null;
		try {
			URI uri = resource.getLocationURI();
			// A null location URI or any scheme other than "miaStudioArtifactStore" is rejected,
			// and an exception raised while reading the URI is rethrown with its message as an
			// IllegalArgumentException.
			if (uri == null || !"miaStudioArtifactStore".equals(uri.getScheme())) {
				message = new StringBuilder("Invalid scheme : Not a virtual resource : ").append(uri).toString();
			}
		} catch (Exception ex) {
			message = ex.getMessage();
		}
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public ArtefactContentManager getContentManager(MSArtefact artifact) {
		ArtefactContentManager manager = null;
		// The first manager in registry order whose canHandle accepts the artefact wins, and null
		// is returned if none does.
		for (ArtefactContentManager mgr : getContentManagers()) {
			if (mgr.canHandle(artifact)) {
				manager = mgr;
				break;
			}
		}
		return manager;
	}

	@Override
	public Object adaptFromContentManager(final Object object, final Class<?> adapterType) {
		Object result = null;
		// Managers are asked in the same order, and the first non-null adaptation is returned; the
		// result is null when every manager returns null.
		for (ArtefactContentManager mgr : getContentManagers()) {
			result = mgr.adapt(object, adapterType);
			if (result != null) {
				break;
			}
		}
		return result;
	}

	@Override
	public ArtefactDependenciesNode createDependencies(IProject project) {
		return new ArtefactDependenciesNodeImpl(project);
	}

	@Override
	public ArtefactDependencyContainerNode createDependencyContainer(ArtefactDependenciesNode parent,
			String dependencyBundleSymbolicName) {
		return new ArtefactDependencyContainerNodeImpl(parent, dependencyBundleSymbolicName);
	}

	@Override
	public  ArtefactDependencyNode createDependency(ArtefactDependencyContainerNode parent,
			MSArtefact artefact, boolean system) {
		return new ArtefactDependencyNodeImpl(parent, artefact, system);
	}

	@Override
	public void invalidateCache() {
		// Only cached file nodes are dropped here; the static manager list stays loaded.
		artefactFileNodeMap.clear();
	}
}
