/*
 * Supplies a JFace tree over the meta-objects held by a MetamodelScriptsManager, in one of three
 * shapes chosen by the view kind. Alphabetic is a flat list; Inheritance is a tree rooted at the
 * EObject meta-object; Packages shows packages whose children are the meta-objects of the package
 * and its sub-packages. The manager arrives through inputChanged, and getElements and getChildren
 * both read it together with the current view kind. Every getChildren call records each child's
 * parent in a shared map, which getParent fills by walking the whole tree once per manager or view
 * kind. Changing the manager marks the map stale, while changing the view kind rebuilds it at
 * once.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.MetaObjectsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;

/**
 * Content Provider to navigate on metamodel
 * 
 */
public class MetaObjectContentProvider implements ITreeContentProvider {

    /**
     * Read through getViewKind, which turns null into Alphabetic.
     */
    private MetaObjectsView.ViewKind viewKind;
    private MetamodelScriptsManager scriptsManager;
    /**
     * Maps each child returned by getChildren to the element it was returned for; filled both by
     * the viewer's own traversals and by updateParentMap.
     */
    private final Map<Object, Object> childToParentMap;
    /**
     * True once the map has been built for the current manager; setScriptsManager resets it.
     */
    private boolean parentMapBuilt;

    public MetaObjectContentProvider(MetaObjectsView.ViewKind initialViewKind) {
        this.viewKind = initialViewKind;
        this.childToParentMap = new HashMap<Object, Object>();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any other input type leaves the previous manager in place.
        if (newInput instanceof MetamodelScriptsManager) {
            final MetamodelScriptsManager manager = (MetamodelScriptsManager) newInput;
            setScriptsManager(manager);
        }
    }

    @Override
    public void dispose() {
        // don't do anything
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Without a manager, or for a kind not handled below, the tree has no roots.
        Object[] result = new Object[0];

        if (getScriptsManager() != null) {
            switch (getViewKind()) {
                case Alphabetic: {
                    // Every facade of the manager becomes a root, in the order the manager returns
                    // them.
                    result = getScriptsManager().getMetaObjectFacades().toArray();
                    break;
                }
                case Inheritance: {
                    try {
                        // The facade is looked up by the name "EObject", and every other
                        // meta-object is then reached beneath it through getSubTypes.
                        result = new Object[] { 
                                getScriptsManager().getMetaObjectFacade("EObject") };
                    } catch (NoSuchMetaObjectException ex) {
                        // A missing EObject facade is logged as a warning and shows an empty tree
                        // instead of failing.
                        MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
                        result = new Object[0];
                    }
                    break;
                }
                case Packages: {
                    final List<EPackage> elements = new ArrayList<>();
                    // The definition's own root packages come first, then those of each used
                    // metamodel in turn.
                    elements.addAll(getScriptsManager().getMetamodelDefinition().getRootEPackages());
                    for (MetamodelDefinition extendedMetamodel : getScriptsManager().getMetamodelDefinition().getUsedMetamodels()) {
                        elements.addAll(extendedMetamodel.getRootEPackages());
                    }
                    result = elements.toArray();
                    break;
                }
                default:
                    // no element by default
            }
        }

        return result;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        Object[] result = new Object[0];

        // Alphabetic falls to the default case, so its elements never have children.
        switch (getViewKind()) {
            case Inheritance: {
                if (parentElement instanceof MetaObjectFacade) {
                    final MetaObjectFacade meta = (MetaObjectFacade) parentElement;
                    result = meta.getSubTypes().toArray();
                }
                break;
            }
            case Packages: {
                if (parentElement instanceof EPackage) {
                    final List<MetaObjectFacade> facades = new ArrayList<MetaObjectFacade>();
                    getEPackageMetaObjects((EPackage) parentElement, facades);
                    result = facades.toArray();
                }
                break;
            }
            default:
                // no children by default
        }
        // An empty result also passes through here, and storeParent then records nothing.
        storeParent(parentElement, result);
        return result;
    }

    @Override
    public Object getParent(Object element) {
        // Builds the whole map on first use for each input; a facade reached through several
        // parents keeps whichever parent was stored last.
        updateParentMap(false);
        Object parent = null;
        if (element != null) {
            parent = this.childToParentMap.get(element);
        }
        return parent;
    }

    /**
     * A child already in the map has its parent overwritten.
     */
    private void storeParent(Object parentElement, Object[] children) {
        if (children != null) {
            for (final Object child : children) {
                this.childToParentMap.put(child, parentElement);
            }
        }
    }

    private void updateParentMap(boolean force) {
        // A forced rebuild clears the map even if it was already built.
        if (force || !this.parentMapBuilt) {
            this.childToParentMap.clear();
            final Stack<Object> nodeStack = new Stack<>();
            // Push the root elements on the stack
            for (final Object root : getElements(null)) {
                nodeStack.push(root);
            }
            // getChildren stores the parent of every visited child
            while (!nodeStack.isEmpty()) {
                final Object node = nodeStack.pop();
                // Depth-first walk. Example in Packages view: root package P is popped and its
                // facades are pushed; those facades have no children in this view, so the map ends
                // with each of them pointing to P.
                for (final Object childNode : getChildren(node)) {
                    nodeStack.push(childNode);
                }
            }
            // With no manager the flag stays false, so the next getParent walks again and picks up
            // a manager set later.
            this.parentMapBuilt = getScriptsManager() != null;
        }

    }

    @Override
    public boolean hasChildren(Object element) {
        // Elements that match none of the cases below, such as a non-facade in Inheritance view,
        // keep this initial true.
        boolean result = true;
        switch (getViewKind()) {
            case Alphabetic:
                result = false;
                // in this case we have only top level
                break;
            case Inheritance: {
                if (element instanceof MetaObjectFacade) {
                    result = !(((MetaObjectFacade) element).getSubTypes().isEmpty());
                }
                break;
            }
            case Packages: {
                // In Packages view every EPackage reports children, even one with no classes, and
                // facades are always leaves.
                result = element instanceof EPackage;
                break;
            }
            default:
                // no children by default
        }
        return result;
    }

    /**
     * @return the viewKind
     */
    public MetaObjectsView.ViewKind getViewKind() {
        if (this.viewKind == null) {
            this.viewKind = MetaObjectsView.ViewKind.Alphabetic;
        }
        return this.viewKind;
    }

    /**
     * Set the view mode
     */
    public void setViewKind(MetaObjectsView.ViewKind viewKind) {
        final MetaObjectsView.ViewKind oldViewKind = this.viewKind;
        this.viewKind = viewKind;
        // Any change of kind, including to or from null, rebuilds the map immediately; setting the
        // same kind again does nothing.
        if (oldViewKind == null || !oldViewKind.equals(this.viewKind)) {
            updateParentMap(true);
        }
    }

    /**
     * Collects the meta-objects of the package's classes, then those of its
     * sub-packages sorted by name.
     */
    private void getEPackageMetaObjects(EPackage ePackage, List<MetaObjectFacade> result) {
        // Classes whose facade lookup returns null are skipped, and classifiers that are not
        // EClass, such as data types and enums, are ignored.
        for (final EClassifier classifier : ePackage.getEClassifiers()) {
            if (classifier instanceof EClass) {
                final MetaObjectFacade metaObject = getScriptsManager().getMetaObjectFacade((EClass) classifier);
                if (metaObject != null) {
                    result.add(metaObject);
                }
            }
        }
        if (ePackage.getESubpackages() != null) {
            // Copied before sorting so the package's own sub-package list is not reordered.
            final List<EPackage> ownedPackages = new ArrayList<>(ePackage.getESubpackages());
            Collections.sort(ownedPackages, new Comparator<EPackage>() {

                @Override
                public int compare(EPackage ePkg1, EPackage ePkg2) {
                    // Example: package P with classes A and B and sub-packages "core" and "api"
                    // yields A, B, then api's facades, then core's, and each sub-package is
                    // handled recursively in the same order.
                    return ePkg1.getName().compareTo(ePkg2.getName());
                }
            });
            for (final EPackage ownedPackage : ownedPackages) {
                getEPackageMetaObjects(ownedPackage, result);
            }
        }
    }

    /**
     * @return the scriptsManager
     */
    public MetamodelScriptsManager getScriptsManager() {
        return this.scriptsManager;
    }

    /**
     * @param scriptsManager the scriptsManager to set
     */
    public void setScriptsManager(MetamodelScriptsManager scriptsManager) {
        this.scriptsManager = scriptsManager;
        // Parents recorded for the previous manager remain in the map until the next rebuild
        // clears them.
        this.parentMapBuilt = false;
    }

}
