/*
 * Computes the text, images and descriptions for navigator tree elements: Node model objects,
 * workspace resources, loading placeholders, and any other object through String.valueOf. Files
 * whose extension is an artefact extension are labelled through the artefact they resolve to. That
 * artefact is found by NodeViewerHelper and remembered in a static weak map from artefact to
 * resource, which every instance shares. init registers the provider as a workspace
 * resource-change listener and dispose unregisters it. In between, resourceChanged evicts the
 * entries of changed artefact files, and invalidateCache empties the whole map.
 */
package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContainerNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactContentManager;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactDependencyNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Contributes labels and icons to <code>Node</code> elements
 */
public class NodeLabelProvider extends LabelProvider implements ICommonLabelProvider,
		DelegatingStyledCellLabelProvider.IStyledLabelProvider, IResourceChangeListener {

    /**
     * Separator between a name and its context in the description text, as in "a.txt - src" for a
     * file in folder src.
     */
    private static final String DASH = " - ";

    // cache for artefact/resource associations
    private static final Map<MSArtefact, IResource> ARTEFACT_TO_RESOURCE_MAP = new WeakHashMap<MSArtefact, IResource>();

    /**
     * ArtefactDependencyNode is tested before the general Node branch, so dependencies go through
     * their content manager rather than straight to getLabel.
     */
    @Override
    public StyledString getStyledText(Object element) {
        StyledString result = new StyledString();
        if (element instanceof ArtefactDependencyNode) {
            // delegate label computation to the corresponding content manager
            ArtefactContentManager manager = NodeFactory.INSTANCE.getContentManager(((ArtefactDependencyNode) element)
                    .getArtefact());
            // When no content manager is registered for the dependency's artefact, the node's own
            // label is shown undecorated.
            if (manager == null) {
                result = ((ArtefactDependencyNode) element).getLabel();
            } else {
                result = manager.decorateDependency((ArtefactDependencyNode) element);
            }
        } else if (element instanceof Node) {
            result = ((Node) element).getLabel();
        } else if (element instanceof IResource) {
            // resources labels
            if (element instanceof IFile
                    && IFileUtils.ARTEFACT_EXTENSIONS.contains(((IResource) element).getFileExtension())) {
                // Only files whose extension is in ARTEFACT_EXTENSIONS take the artefact path;
                // projects, folders and other files show their plain name.
                result = getMSArtefactLabel(element);
            } else {
                result.append(((IResource) element).getName());
            }
        } else if (element instanceof LoadingNode) {
            result.append(((LoadingNode) element).getText());
        } else if (element != null) {
            // Fallback for unknown element types; a null element yields an empty StyledString,
            // never null.
            result.append(String.valueOf(element));
        }
        return result;
    }

    /**
     * Returns the label for a resource that is an MSArtefact
     * 
     * @param element
     * @return a {@link StyledString}
     */
    private static StyledString getMSArtefactLabel(Object element) {
        StyledString result = new StyledString();
        MSArtefact artefact = null;
        // The map is keyed by artefact, but the lookup here goes from resource to artefact, so
        // both containsValue and the loop scan every entry.
        if (ARTEFACT_TO_RESOURCE_MAP.containsValue(element)) {
            // the cache already contains the entry, find the artefact
            for (Map.Entry<MSArtefact, IResource> entry : ARTEFACT_TO_RESOURCE_MAP.entrySet()) {
                // The loop does not break, so if several artefacts map to this resource, the last
                // one the iteration reaches is used.
                if (entry.getValue().equals(element)) {
                    artefact = entry.getKey();
                }
            }
        }
        // On a cache miss the artefact is resolved from the workspace or a content manager; a null
        // result is not stored, so resolution is attempted again on the next label request.
        if (artefact == null) {
            // the resource was not found in the cache. Create the associated artefact
            artefact = NodeViewerHelper.getArtefactFromResource((IResource) element);
            if (artefact != null) {
                // Weak keys let an entry disappear once nothing else references the artefact, so
                // the cache does not keep artefacts alive.
                ARTEFACT_TO_RESOURCE_MAP.put(artefact, (IResource) element);
            }
        }
        if (artefact == null) {
            // default to the file name
            result.append(((IResource) element).getName());
        } else {
            // use the label of the artefact file node
            ArtefactFileNode node = NodeFactory.INSTANCE.createArtefactFile(((IResource) element).getProject(),
                    artefact);
            // Labelling through an ArtefactFileNode gives the file resource the same text as the
            // artefact node shown elsewhere in the tree.
            result = node.getLabel();
        }
        return result;
    }

    @Override
    public Image getImage(Object element) {
        Image result = null;

        // Only Node and LoadingNode supply images; for resources and other objects this stays null
        // and falls to the base LabelProvider.
        if (element instanceof Node) {
            result = ((Node) element).getImage();
        } else if (element instanceof LoadingNode) {
            result = ((LoadingNode) element).getImage();
        }

        if (result == null) {
            // fall back to the base implementation
            result = super.getImage(element);
        }
        return result;
    }

    /**
     * Builds status-line text: a container gives its display string plus " - resources"; a
     * resource that adapts to MSArtefact gives the artefact name; any other resource gives its
     * name, then DASH and the parent's project-relative path.
     */
    public String getDescription(Object anElement) {
        String desc = null;
        if (anElement instanceof ArtefactContainerNode) {
            desc = ((ArtefactContainerNode) anElement).getDisplayString() + DASH
			+ "resources";
        } else if (anElement instanceof IResource) {
            IResource rsrc = (IResource) anElement;
            StringBuilder result = new StringBuilder();
            final MSArtefact artefact = IAdapterUtils.adapt(rsrc, MSArtefact.class);
            if (artefact != null) {
                result.append(artefact.getName());
                desc = result.toString();
            } else {
                result.append(rsrc.getName());
                // Projects get no path suffix, so a project shows just its name.
                if (rsrc.getParent() != null && !(rsrc instanceof IProject)) {
                    result.append(DASH);
                    result.append(rsrc.getParent().getProjectRelativePath());
                }
            }
            desc = result.toString();
        } else if (anElement instanceof Node) {
            desc = ((Node) anElement).getLabel().getString();
        } else if (anElement != null) {
            desc = String.valueOf(anElement);
        }
        return desc;
    }

    /**
     * Unregisters the listener that init added, so a disposed provider no longer receives
     * workspace events.
     */
    @Override
    public void dispose() {
        super.dispose();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public void restoreState(IMemento aMemento) {
        // Nothing to do
    }

    public void saveState(IMemento aMemento) {
        // Nothing to do
    }

    /**
     * Each init call registers this instance with the workspace; dispose is the matching removal.
     */
    public void init(ICommonContentExtensionSite aConfig) {
        // listen to resource change events in order to reset the label cache
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * Invalidate the label cache
     */
    public static void invalidateCache() {
        // The map is static, so this clears the cached associations for every NodeLabelProvider
        // instance at once.
        ARTEFACT_TO_RESOURCE_MAP.clear();
    }

    /**
     * Invalidate the label cache entry of a changed artefact file
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // Events without a single resource are handled through their delta. Only artefact-extension
        // files evict a cache entry.
        IResource resource = event.getResource();
        // Invalidate the cache entry when an artefact file is changed
        if (resource == null) {
            // Workspace-wide events such as POST_CHANGE carry no single resource, only a delta
            // tree, which is walked to find changed artefact files.
            if (event.getDelta() != null) {
                try {
                    event.getDelta().accept(new IResourceDeltaVisitor() {
                        public boolean visit(IResourceDelta delta) {
                            IResource changed = delta.getResource();
                            if (changed instanceof IFile
                                    && IFileUtils.ARTEFACT_EXTENSIONS.contains(changed.getFileExtension())) {
                                // Removing through the values view drops every entry whose
                                // resource equals the changed file, even when several artefacts
                                // map to it.
                                ARTEFACT_TO_RESOURCE_MAP.values().removeAll(Collections.singleton(changed));
                            }
                            // Returning true makes the visitor descend into child deltas, so
                            // artefact files nested inside folders and projects are reached.
                            return true;
                        }
                    });
                } catch (CoreException e) {
                    // If the delta walk fails, the whole cache is dropped rather than risk keeping
                    // an entry for a changed file.
                    invalidateCache();
                }
            }
            return;
        } else if (!IFileUtils.ARTEFACT_EXTENSIONS.contains(resource.getFileExtension())) {
            // Events naming a single resource that is not an artefact-extension file leave the
            // cache untouched.
            return;
        } else {
            MSArtefact artifact = null;
            // use the ARTEFACT_TO_RESOURCE_MAP to find the changed artefact
            for (Map.Entry<MSArtefact, IResource> entry : ARTEFACT_TO_RESOURCE_MAP.entrySet()) {
                // Because of the break, only the first matching entry is evicted here, unlike the
                // delta path, which removes every match.
                if (resource.equals(entry.getValue())) {
                    artifact = entry.getKey();
                    break;
                }
            }
            if (artifact != null) {
                ARTEFACT_TO_RESOURCE_MAP.remove(artifact);
            }
        }
    }
}
